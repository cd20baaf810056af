/*
 * Screen that shows and changes the date, time and time zone of a device reached over HTTP. Every
 * read or change goes through getStatus, which sends a "time_manage" request. Its callback locks
 * the controls while a change is pending, reports the result in a status line, copies the reply
 * into the fields, and schedules the next status poll 60 seconds later. Between replies, a
 * one-second runnable advances the last reported time locally so the clock keeps moving. The date,
 * time and zone pickers each end in a getStatus call.
 */
package com.melvinix.vitos.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.contrarywind.adapter.ArrayWheelAdapter;
import com.contrarywind.adapter.EmptyAdapter;
import com.contrarywind.adapter.NumericWheelAdapter;
import com.contrarywind.view.WheelView;
import com.melvinix.vitos.R;
import com.melvinix.vitos.adapter.AdapterTimeZone;
import com.melvinix.vitos.http.AppMap;
import com.melvinix.vitos.http.Http;
import com.melvinix.vitos.http.callback.AppCallback;
import com.melvinix.vitos.json.JsonTime;
import com.melvinix.vitos.json.JsonTimeZone;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class VitTimeActivity extends VitHttpActivity {
	private View progress;
	private View mAutomatic, mManual;
	private View mAutomaticBtn;
	private ImageView mCheckAutomatic, mCheckManual;
	private TextView mDate, mTime, mZone;
	private TextView mZoneDevice;
	private ImageView mDateImage, mTimeImage, mZoneImage;
	private TextView mStatus;
	/**
	 * Mode from the last successful reply; a failed or unanswered change restores the controls
	 * from this value.
	 */
	private boolean isAuto;
	private WheelView wheelHour, wheelMinute, wheelSecond, wheelAmPm;
	private Dialog dialogZone;
	private AdapterTimeZone zoneAdapter;
	private RecyclerView mZoneRecycler;
	private LinearLayoutManager mZoneManager;
	private ArrayList<String> mZoneList;

	/**
	 * One pattern serves both ways: it parses the reply's date and time joined by a space, and
	 * formats each tick back into those two halves.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
	/**
	 * Created when the activity is built, so its runnables run on the main thread and can touch
	 * views directly.
	 */
	private Handler handler = new Handler();
	private Runnable runnableData, runnableStatus, runnableTime;
	/**
	 * Device clock in epoch milliseconds, taken from the last reply; 0 means it is not known yet,
	 * and the ticker then leaves the text alone.
	 */
	private long timeLong;
	private AlertDialog timeDialog;

	/**
	 * Raw strings from the last successful reply; btnDate and moveToZonePosition read them later.
	 */
	private String strDate, strTime, strZone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vit_time);
		showToolbarBack();
		// Posted 60 seconds after each reply, so polling stops while the activity is inactive or
		// stopped.
		runnableData = new Runnable() {
			@Override
			public void run() {
				if (isActive) {
					getStatus(StatusType.STATUS);
				}
			}
		};
		runnableTime = new Runnable() {
			@Override
			public void run() {
				// Adds one second per run rather than reading the phone's clock, so the display
				// follows the device's time, not local time.
				if (0 != timeLong) {
					try {
						timeLong += 1000;
						Date date = new Date(timeLong);
						String[] strings = sdf.format(date).split(" ");
						mDate.setText(strings[0]);
						mTime.setText(strings[1]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reposts itself even when timeLong is 0, so ticking starts on its own once a
				// reply sets it.
				handler.postDelayed(this, 1000);
			}
		};
		// Hides the status line; posted 5 seconds after a change request gets its reply.
		runnableStatus = new Runnable() {
			@Override
			public void run() {
				mStatus.setVisibility(View.INVISIBLE);
			}
		};
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start fetches fresh status, and onStop removes the pending poll and the ticker.
		getStatus(StatusType.STATUS);
		handler.post(runnableTime);
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacks(runnableData);
		handler.removeCallbacks(runnableTime);
	}

	/**
	 * Each value picks one request action in getStatus; STATUS is the silent poll, and all others
	 * show progress and result in mStatus.
	 */
	private enum StatusType {
		STATUS,
		AUTOMATIC,
		AUTO,
		MANUAL,
		DATE,
		TIME,
		ZONE,
		ZONE_DEVICE
	}

	private void initView() {
		mAutomatic = findViewById(R.id.vit_time_automatic);
		// The automatic row and the update button both send the phone's default zone ID, so the
		// device's zone follows the phone's.
		mAutomatic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				final TimeZone timeZone = TimeZone.getDefault();
				getStatus(StatusType.AUTOMATIC, timeZone.getID());
			}
		});
		mCheckAutomatic = findViewById(R.id.vit_time_automatic_check);
		mAutomaticBtn = findViewById(R.id.vit_time_automatic_btn);
		findViewById(R.id.vit_time_automatic_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TimeZone timeZone = TimeZone.getDefault();
				getStatus(StatusType.AUTO, timeZone.getID());
			}
		});
		mManual = findViewById(R.id.vit_time_manual);
		mManual.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getStatus(StatusType.MANUAL);
			}
		});
		mCheckManual = findViewById(R.id.vit_time_manual_check);
		mDate = findViewById(R.id.vit_time_date_text);
		mDateImage = findViewById(R.id.vit_time_date_image);
		mTime = findViewById(R.id.vit_time_time_text);
		mTimeImage = findViewById(R.id.vit_time_time_image);
		mZone = findViewById(R.id.vit_time_timezone_text);
		mZoneImage = findViewById(R.id.vit_time_timezone_image);
		mZoneDevice = findViewById(R.id.vit_time_timezone_device);
		// Underline drawn through the paint flags; clicking sends the phone's zone as a
		// ZONE_DEVICE request.
		mZoneDevice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mZoneDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final TimeZone timeZone = TimeZone.getDefault();
				getStatus(StatusType.ZONE_DEVICE, timeZone.getID());
			}
		});
		mStatus = findViewById(R.id.vit_time_status);
	}

	private void getStatus(final StatusType type) {
		getStatus(type, null);
	}

	/**
	 * Builds the request map from type and value, attaches a callback that updates the screen, and
	 * sends it; value is only read for zone, date and time types.
	 */
	private void getStatus(final StatusType type, String value) {
		// Drops any queued poll so a second one is not stacked while this request is pending;
		// every callback path reschedules it.
		handler.removeCallbacks(runnableData);
		AppMap map = new AppMap();
		switch (type) {
			case STATUS:
				map.put("time_manage", "get_status");
				break;
			case AUTOMATIC:
				map.put("time_manage", "set_auto");
				map.put("zone_id", value);
				break;
			case AUTO:
				map.put("time_manage", "set_auto_update");
				map.put("zone_id", value);
				break;
			case MANUAL:
				map.put("time_manage", "set_manual");
				break;
			case DATE:
				map.put("time_manage", "set_date");
				map.put("date_value", value);
				break;
			case TIME:
				map.put("time_manage", "set_time");
				map.put("time_value", value);
				break;
			case ZONE:
			// Both send the same action; they differ only in the status messages shown.
			case ZONE_DEVICE:
				map.put("time_manage", "set_zone");
				map.put("zone_id", value);
				break;
		}
		AppCallback<JsonTime> callback = new AppCallback<JsonTime>() {
			@Override
			public void onStart() {
				super.onStart();
				// Polls update silently; any change request shows a progress message and locks
				// every control until the reply.
				if (type != StatusType.STATUS) {
					handler.removeCallbacks(runnableStatus);
					// AUTOMATIC and AUTO have no message of their own and fall to the generic
					// status text.
					int statusText = switch (type) {
						case MANUAL -> R.string.vit_time_manual_ing;
						case DATE -> R.string.vit_time_date_ing;
						case TIME -> R.string.vit_time_time_ing;
						case ZONE -> R.string.vit_time_zone_ing;
						case ZONE_DEVICE -> R.string.vit_time_zone_device_ing;
						default -> R.string.vit_time_status_ing;
					};
					mStatus.setText(statusText);
					mStatus.setTextColor(Color.WHITE);
					mStatus.setVisibility(View.VISIBLE);
					setViewEnable(false);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The progress view is looked up and hidden only on the first finish, while the
				// field is still null.
				if (progress == null) {
					progress = findViewById(R.id.vit_progress);
					progress.setVisibility(View.GONE);
				}
			}

			@Override
			public void onError(int code, String message) {
				super.onError(code, message);
				// A request that got no reply unlocks the controls as they were, and polling goes on.
				if (type != StatusType.STATUS) {
					mStatus.setVisibility(View.INVISIBLE);
					setViewAuto(isAuto);
				}
				handler.postDelayed(runnableData, 60000);
			}

			@Override
			public void onSuccess(JsonTime data) {
				// A change request's reply carries a status code; 0 is success, and the hide timer
				// starts whatever the outcome.
				if (type != StatusType.STATUS) {
					int status = data.getStatus();
					handler.postDelayed(runnableStatus, 5000);
					if (0 == status) {
						int statusText = switch (type) {
							case MANUAL -> R.string.vit_time_manual_success;
							case DATE -> R.string.vit_time_date_success;
							case TIME -> R.string.vit_time_time_success;
							case ZONE -> R.string.vit_time_zone_success;
							case ZONE_DEVICE -> R.string.vit_time_zone_device_success;
							default -> R.string.vit_time_status_success;
						};
						mStatus.setText(statusText);
						mStatus.setTextColor(Color.WHITE);
					} else {
						int statusText;
						switch (type) {
							case MANUAL:
								statusText = R.string.vit_time_manual_failed;
								break;
							case DATE:
								statusText = R.string.vit_time_date_failed;
								break;
							case TIME:
								statusText = R.string.vit_time_time_failed;
								break;
							case ZONE:
								statusText = R.string.vit_time_zone_failed;
								break;
							case ZONE_DEVICE:
								statusText = R.string.vit_time_zone_device_failed;
								break;
							default:
								// Only AUTOMATIC and AUTO reach this branch; for them code 4 picks
								// the device-zone failure text and any other code picks the
								// generic one.
								statusText = 4 == status ? R.string.vit_time_zone_device_failed : R.string.vit_time_status_failed;
								break;
						}
						mStatus.setText(statusText);
						mStatus.setTextColor(Color.RED);
						// On failure the screen keeps its old values: the controls return to the
						// last known mode, the next poll is queued, and the reply's fields are
						// ignored.
						setViewAuto(isAuto);
						handler.postDelayed(runnableData, 60000);
						return;
					}
				}
				// Success and plain polls both refresh the mode, the texts and the ticking clock
				// from the reply.
				isAuto = data.getAuto();
				setViewAuto(isAuto);
				strDate = data.getDate();
				strTime = data.getTime();
				strZone = data.getZone();
				mDate.setText(strDate);
				mTime.setText(strTime);
				mZone.setText(strZone);
				// If the date or time does not parse, timeLong keeps its previous value and the
				// ticker goes on from there.
				try {
					Date date = sdf.parse(strDate + " " + strTime);
					timeLong = date.getTime();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.postDelayed(runnableData, 60000);
			}
		};
		// The two automatic modes go through getInfoLong; all other types use getInfo.
		if (type == StatusType.AUTOMATIC || type == StatusType.AUTO) {
			Http.getInfoLong(map, callback);
		} else {
			Http.getInfo(map, callback);
		}
	}

	/**
	 * Automatic mode disables the automatic row and the date and time pickers and enables the
	 * update button and the manual row; manual mode does the reverse. The zone controls are
	 * enabled in both.
	 */
	private void setViewAuto(boolean auto) {
		boolean unAuto = !auto;

		mAutomatic.setEnabled(unAuto);
		mCheckAutomatic.setImageResource(auto ? R.mipmap.vit_time_check_on : R.mipmap.vit_time_check_off);
		mAutomaticBtn.setEnabled(auto);

		mManual.setEnabled(auto);
		mCheckManual.setImageResource(auto ? R.mipmap.vit_time_check_off : R.mipmap.vit_time_check_on);
		mDateImage.setEnabled(unAuto);
		mDateImage.setImageResource(auto ? R.mipmap.vit_time_date_off : R.mipmap.vit_time_date_on);
		mTimeImage.setEnabled(unAuto);
		mTimeImage.setImageResource(auto ? R.mipmap.vit_time_time_off : R.mipmap.vit_time_time_on);
		mZone.setEnabled(true);
		mZoneImage.setEnabled(true);
		mZoneImage.setImageResource(R.mipmap.vit_time_zone_on);
		mZoneDevice.setEnabled(true);
	}

	/**
	 * Unlike setViewAuto, this sets every control and both checks to the same state; getStatus
	 * passes false to lock the screen while a change is pending.
	 */
	private void setViewEnable(boolean enable) {
		mAutomatic.setEnabled(enable);
		mCheckAutomatic.setImageResource(enable ? R.mipmap.vit_time_check_on : R.mipmap.vit_time_check_off);
		mAutomaticBtn.setEnabled(enable);

		mManual.setEnabled(enable);
		mCheckManual.setImageResource(enable ? R.mipmap.vit_time_check_on : R.mipmap.vit_time_check_off);
		mDateImage.setEnabled(enable);
		mDateImage.setImageResource(enable ? R.mipmap.vit_time_date_on : R.mipmap.vit_time_date_off);
		mTimeImage.setEnabled(enable);
		mTimeImage.setImageResource(enable ? R.mipmap.vit_time_time_on : R.mipmap.vit_time_time_off);
		mZone.setEnabled(enable);
		mZoneImage.setEnabled(enable);
		mZoneImage.setImageResource(enable ? R.mipmap.vit_time_zone_on : R.mipmap.vit_time_zone_off);
		mZoneDevice.setEnabled(enable);
	}

	/**
	 * Starts the picker at the last reported date; a null or malformed strDate falls back to today
	 * on the phone.
	 */
	public void btnDate(View v) {
		int year, month, day;
		try {
			String[] strArr = strDate.split("-");
			year = Integer.parseInt(strArr[0]);
			// DatePickerDialog counts months from 0, so "2024-03-05" opens on month 2.
			month = Integer.parseInt(strArr[1]) - 1;
			day = Integer.parseInt(strArr[2]);
		} catch (Exception e) {
			Calendar calendar = Calendar.getInstance();
			year = calendar.get(Calendar.YEAR);
			month = calendar.get(Calendar.MONTH);
			day = calendar.get(Calendar.DAY_OF_MONTH);
		}
		DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				// Sent without zero padding: 5 March 2024 becomes "2024-3-5".
				getStatus(StatusType.DATE, "" + year + '-' + (month + 1) + '-' + dayOfMonth);
			}
		}, year, month, day);
		DatePicker datePicker = dialog.getDatePicker();
		// The picker is bounded below by the epoch (0 ms) and above by the fixed limit on the next
		// line.
		datePicker.setMinDate(0);
		datePicker.setMaxDate(2145801600000L);
		dialog.show();
	}

	/**
	 * Reads the ticking time text, not strTime, so the wheels start at the currently shown second.
	 */
	public void btnTime(View v) {
		int hour, min, sec, amPm;
		try {
			String[] strArr = mTime.getText().toString().trim().split(":");
			int h = Integer.parseInt(strArr[0]);
			// The hour wheel shows 1 to 12, so item index = shown hour - 1. 0 becomes 12 AM (index
			// 11), 12 becomes 12 PM (index 11), 1 to 11 become AM at h-1, and 13 to 23 become PM
			// at h-13, e.g. 15 gives index 2, shown as 3 PM.
			if (0 == h) {
				h = 11;
				amPm = 0;
			} else if (12 == h) {
				h = 11;
				amPm = 1;
			} else if (h < 13) {
				h--;
				amPm = 0;
			} else {
				h -= 13;
				amPm = 1;
			}
			hour = h;
			min = Integer.parseInt(strArr[1]);
			sec = Integer.parseInt(strArr[2]);
		} catch (Exception e) {
			Calendar calendar = Calendar.getInstance();
			amPm = calendar.get(Calendar.AM_PM);
			// HOUR is 0 for 12 o'clock, which is index 11 of the wheel.
			hour = (calendar.get(Calendar.HOUR) + 11) % 12;
			min = calendar.get(Calendar.MINUTE);
			sec = calendar.get(Calendar.SECOND);
		}
		// Built once and reused; the wheels are set again after every show, so a reopened dialog
		// shows the current time.
		if (null == timeDialog) {
			timeDialog = new AlertDialog.Builder(context).create();
			// Shown before its content is set, so the custom layout replaces what AlertDialog
			// installs on first show.
			timeDialog.show();
			Window window = timeDialog.getWindow();
			window.setBackgroundDrawableResource(R.drawable.vitTran);
			window.setContentView(R.layout.dialog_vit_time_time);
			window.setGravity(Gravity.CENTER);

			wheelHour = window.findViewById(R.id.vit_dialog_time_time0);
			wheelMinute = window.findViewById(R.id.vit_dialog_time_time1);
			wheelSecond = window.findViewById(R.id.vit_dialog_time_time2);
			wheelAmPm = window.findViewById(R.id.vit_dialog_time_time3);
			WheelView wheelEmpty0 = window.findViewById(R.id.vit_dialog_time_time4);
			WheelView wheelEmpty1 = window.findViewById(R.id.vit_dialog_time_time5);
			wheelHour.setAdapter(new NumericWheelAdapter(1, 12));
			wheelMinute.setAdapter(new NumericWheelAdapter(0, 59));
			wheelSecond.setAdapter(new NumericWheelAdapter(0, 59));
			wheelAmPm.setCyclic(false);
			List<String> strings = new ArrayList<>();
			strings.add("AM");
			strings.add("PM");
			wheelAmPm.setAdapter(new ArrayWheelAdapter<>(strings));
			wheelEmpty0.setCyclic(false);
			wheelEmpty0.setAdapter(new EmptyAdapter());
			wheelEmpty1.setCyclic(false);
			wheelEmpty1.setAdapter(new EmptyAdapter());
			View ok = window.findViewById(R.id.vit_dialog_time_time_ok);
			View cancel = window.findViewById(R.id.vit_dialog_time_time_cancel);
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timeDialog.cancel();
					int h = wheelHour.getCurrentItem();
					int m = wheelMinute.getCurrentItem();
					int s = wheelSecond.getCurrentItem();
					// Inverse of the mapping above: index 11 gives 0 (AM) or 12 (PM), otherwise AM
					// adds 1 and PM adds 13. Index 2 with PM gives 15, sent unpadded as e.g.
					// "15:7:5".
					if (0 == wheelAmPm.getCurrentItem()) {
						if (11 == h) {
							h = 0;
						} else {
							h++;
						}
					} else {
						if (11 == h) {
							h = 12;
						} else {
							h += 13;
						}
					}
					getStatus(StatusType.TIME, "" + h + ':' + m + ':' + s);
				}
			});
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					timeDialog.cancel();
				}
			});
		} else {
			timeDialog.show();
		}

		wheelHour.setCurrentItem(hour);
		wheelMinute.setCurrentItem(min);
		wheelSecond.setCurrentItem(sec);
		wheelAmPm.setCurrentItem(amPm);
	}

	/**
	 * The zone dialog is built once, full width and screen height, anchored at the top; later
	 * calls only reshow it, and the list is fetched only on first build.
	 */
	public void btnZone(View v) {
		if (null == dialogZone) {
			dialogZone = new Dialog(context);
			dialogZone.show();
			Window window = dialogZone.getWindow();
			WindowManager.LayoutParams attr = window.getAttributes();
			attr.width = WindowManager.LayoutParams.MATCH_PARENT;
			attr.height = getResources().getDisplayMetrics().heightPixels;
			window.setAttributes(attr);
			window.setBackgroundDrawableResource(R.drawable.vitTran);
			window.setContentView(R.layout.dialog_vit_time_zone);
			window.setGravity(Gravity.TOP);
			window.findViewById(R.id.vit_time_zone_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogZone.cancel();
				}
			});
			EditText editText = window.findViewById(R.id.vit_time_zone_edit);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Filters on every keystroke through the adapter's own Filter.
					zoneAdapter.getFilter().filter(s);
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
			editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					InputMethodManager manager = (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
					if (null != manager) {
						manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					// Returning false lets the editor still run its default action after the
					// keyboard is hidden.
					return false;
				}
			});
			mZoneRecycler = window.findViewById(R.id.vit_time_zone_recycler);
			mZoneManager = new LinearLayoutManager(context);
			mZoneRecycler.setLayoutManager(mZoneManager);
			// Choosing a zone closes the dialog and sends a ZONE request; the failed-state click
			// fetches the list again.
			zoneAdapter = new AdapterTimeZone(new AdapterTimeZone.ListenerTimeZoneClick() {
				@Override
				public void itemClick(final String timeZone) {
					dialogZone.cancel();
					getStatus(StatusType.ZONE, timeZone);
				}

				@Override
				public void FailedClick() {
					getZoneData();
				}
			});
			mZoneRecycler.setAdapter(zoneAdapter);
			getZoneData();

		} else if (!dialogZone.isShowing()) {
			// The reused dialog keeps its list and filter text from the previous opening.
			dialogZone.show();
		}
	}

	/**
	 * Only success is handled here; a null or empty list puts the adapter in its failed state,
	 * whose click calls this method again.
	 */
	private void getZoneData() {
		Http.getInfo("time_manage", "get_zone_list", new AppCallback<JsonTimeZone>() {
			@Override
			public void onSuccess(JsonTimeZone json) {
				mZoneList = json.getZone_list();
				if (mZoneList == null || mZoneList.isEmpty()) {
					zoneAdapter.setFailed();
				} else {
					zoneAdapter.setData(mZoneList);
				}
			}
		});
	}

	/**
	 * Scrolls the zone list to the last reported zone and returns if that zone is not in the list.
	 * Only the middle case positions the row exactly at the top of the list.
	 */
	public void moveToZonePosition() {
		int index = mZoneList.indexOf(strZone);
		if (index < 0) {
			return;
		}
		int firstItem = mZoneManager.findFirstVisibleItemPosition();
		int lastItem = mZoneManager.findLastVisibleItemPosition();
		if (index <= firstItem) {
			// 跳转位置在第一个可见项之前，直接scrollToPosition
			mZoneRecycler.scrollToPosition(index);
		} else if (index <= lastItem) {
			// 跳转位置在第一个可见项之后，最后一个可见项之前，用scrollBy滚动到指定位置
			int movePosition = index - firstItem;
			// getChildAt counts only attached children from the first visible row, so with row 10
			// first and target 14 it takes child 4 and scrolls by its top.
			int top = mZoneRecycler.getChildAt(movePosition).getTop();
			mZoneRecycler.scrollBy(0, top);
		} else {
			// 跳转位置在最后一个可见项之后，用scrollToPosition将其滚动到可见位置
			mZoneRecycler.scrollToPosition(index);
		}
	}
}
