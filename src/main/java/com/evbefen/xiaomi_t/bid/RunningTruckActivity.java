/*
 * Lists a driver's orders in one of two modes, chosen by the "ordersType" intent extra: running
 * orders or a truck's history. Running mode loads the whole list, keeps the profile's task count
 * in step with it, and lets each row cancel, navigate, call, or report its position. History mode
 * loads the orders page by page, with a load-more footer. To report a position, a row's task is
 * stored and a network fix is requested with a one-minute timeout. The location broadcast then
 * cancels the timeout, uploads the stored task's status with the current coordinates, and reloads
 * the list.
 */
package com.evbefen.xiaomi_t.bid;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evbefen.xiaomi.base.ActivityBase;
import com.evbefen.xiaomi.base.AdapterBase;
import com.evbefen.xiaomi.base.DialogBase;
import com.evbefen.xiaomi.base.FragmentBase;
import com.evbefen.xiaomi.dialog.CommonDialog;
import com.evbefen.xiaomi.protocol.CancelRunningTruck;
import com.evbefen.xiaomi.protocol.HistoryOrders;
import com.evbefen.xiaomi.protocol.RunningTasks;
import com.evbefen.xiaomi.protocol.SysViews;
import com.evbefen.xiaomi.protocol.UploadTaskStatus;
import com.evbefen.xiaomi.util.AppUtil;
import com.evbefen.xiaomi.util.DateUtil;
import com.evbefen.xiaomi.util.StartAnimatorUtils;
import com.evbefen.xiaomi_t.BroadcastAction;
import com.evbefen.xiaomi_t.R;
import com.evbefen.xiaomi_t.common.WebActivity;
import com.evbefen.xiaomi_t.service.CoreService;

import java.util.ArrayList;

public class RunningTruckActivity extends ActivityBase {

	/**
	 * Values of the "ordersType" extra; any value other than HISTORY_ORDERS falls into the
	 * running-orders branches both here and in the fragment.
	 */
	public static final int RUNNING_ORDERS = 0;
	public static final int HISTORY_ORDERS = 1;

	RunningTruckFragment fg;

	/**
	 * Passes no extras, so the fragment reads the RUNNING_ORDERS default.
	 */
	public static void show(Context ctx) {
		Intent it = new Intent(ctx, RunningTruckActivity.class);
		ctx.startActivity(it);
	}

	/**
	 * Both extras are read back in the fragment's init; a missing truckId becomes 0 there.
	 */
	public static void showHistory(Context ctx, int ordersType, int truckId) {
		Intent it = new Intent(ctx, RunningTruckActivity.class);
		it.putExtra("ordersType", ordersType);
		it.putExtra("truckId", truckId);
		ctx.startActivity(it);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the title depends on ordersType here; the fragment re-reads the same extra from the
		// activity intent in init, so both always agree.
		if (fg == null) {
			fg = new RunningTruckFragment();
			fg.ordersType = getIntent().getIntExtra("ordersType", RUNNING_ORDERS);
			if (fg.ordersType == HISTORY_ORDERS) {
				addNavTitle("历史订单");
			} else {
				addNavTitle("进行中的订单", "联系客服", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AppUtil.dialPhone(RunningTruckActivity.this, 4006315151L);
					}
				});
			}
		}
		loadFragment(fg);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent() calls return its extras instead of the ones
		// the activity started with.
		setIntent(intent);
	}

	public static class RunningTruckFragment extends FragmentBase {

		ListView running_list;
		ViewGroup loadMore;
		/**
		 * The TaskCell is built once per inflated row and kept as the view's tag, so a recycled
		 * row only receives new data through setTaskData.
		 */
		AdapterBase<RunningTasks.TasksData> adapter = new AdapterBase<RunningTasks.TasksData>() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				RunningTasks.TasksData data = adapter.getItem(position);
				TaskCell vh;
				if (convertView == null) {
					vh = new TaskCell();
					convertView = View.inflate(getActivity(), R.layout.cell_task, null);
					vh.initForCell(convertView);
					vh.setCellListener(taskListener);
					convertView.setTag(vh);
				} else {
					vh = (TaskCell) convertView.getTag();
				}
				vh.setTaskData(data);
				return convertView;
			}
		};

		/**
		 * total and index are copied from each history response; index starts at 0, so the first
		 * history request asks for page 1.
		 */
		int total;
		int index;
		int ordersType;
		int truckId;

		/**
		 * From, To and Finish store the task and start locating only when no task is already
		 * waiting, so further taps are ignored until the fix or the timeout clears locationTask.
		 */
		TaskCell.TaskCellListener taskListener = new TaskCell.TaskCellListener() {

			@Override
			public void onTaskOp(RunningTasks.TasksData td, int op) {
				switch (op) {
				case TaskCell.TaskCellOpCancel:// 取消订单
					showCancelRunningTruck(td);
					break;
				case TaskCell.TaskCellOpNavi:// 导航
					showNavi(td);
					break;
				case TaskCell.TaskCellOpLocate:// 定位: no task waits, so the fix only redraws the rows
					startLocating();
					break;
				case TaskCell.TaskCellOpFrom:
				case TaskCell.TaskCellOpTo:
					if (locationTask == null) {
						locationTask = td;
						startLocating();
					}
					break;
				case TaskCell.TaskCellOpFinish:
					if (locationTask == null) {
						locationTask = td;
						startLocating();
					}
					break;
				case TaskCell.TaskCellOpCall:// 打电话
					dialPhone(td.getPhone());
					break;
				default:
					toast("unhandled opertaion:" + op);
					break;
				}
			}
		};

		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Expects each clicked view's tag to hold its row's TasksData.
				RunningTasks.TasksData tasksInfo = (RunningTasks.TasksData) v.getTag();
				switch (v.getId()) {
				case R.id.running_phone:// 打电话
					dialPhone(tasksInfo.getPhone());
					break;
				case R.id.cancel_running_truck:// 取消订单
					showCancelRunningTruck(tasksInfo);
					break;
				case R.id.running_call_400:
					if (locationTask == null) {
						locationTask = tasksInfo;
						startLocating();
					}
					break;
				case R.id.running_track_truck: // 导航
					showNavi(tasksInfo);
					break;
				default:
					break;
				}
			}

		};
		/**
		 * The task chosen for cancelling. It is held from showCancelRunningTruck until the cancel
		 * request succeeds and removes it from the adapter.
		 */
		RunningTasks.TasksData tasksData = null;
		DialogBase.DialogListener dialogListener = new DialogBase.DialogListener() {

			@Override
			public void OnDialogFinish(DialogBase dialog, Object obj) {
				CommonDialog dlg = (CommonDialog) dialog;
				// Only a dialog that reports isOk sends the cancel request; any other outcome
				// leaves the order untouched.
				if (dlg.isOk()) {
					requestCancelRunningTruck();
				}
			}
		};

		/**
		 * Task waiting for a location fix before its status is uploaded; null means none is
		 * waiting.
		 */
		RunningTasks.TasksData locationTask;
		Handler hanler = new Handler();
		Runnable waitLoc = new Runnable() {
			@Override
			public void run() {
				hideLoading();
				// The task no longer waits: a later fix does not report it, and a new tap can.
				locationTask = null;
				showToast("未能获取到您的位置，请稍后重试");
			}
		};

		@Override
		public void onDestroy() {
			// Drops a pending timeout so waitLoc cannot hide the loading view or toast after the
			// fragment is gone.
			hanler.removeCallbacks(waitLoc);
			super.onDestroy();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			super.onCreateView(inflater, container, savedInstanceState);

			setContentView(R.layout.fragment_running_truck);
			init(savedInstanceState);
			return rootView;
		}

		@Override
		protected void init(Bundle savedInstanceState) {
			super.init(savedInstanceState);
			running_list = (ListView) rootView.findViewById(R.id.fragment_running_truck_list);
			// The header is added only in running mode and the footer only in history mode, both
			// before setAdapter, which older ListView versions require.
			View v = View.inflate(getActivity(), R.layout.header_view_layout, null);
			// The fragment stays hidden until a successful response calls showMe.
			hideMe();
			ordersType = getActivity().getIntent().getIntExtra("ordersType", RUNNING_ORDERS);
			if (ordersType == HISTORY_ORDERS) {
				truckId = getActivity().getIntent().getIntExtra("truckId", 0);
				loadMore = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.list_footer_loadmore, null);
				running_list.addFooterView(loadMore);
				loadMore.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						requestHistoryOrders();
					}
				});
				requestHistoryOrders();
			} else {
				running_list.addHeaderView(v);
				requestTaskList();
			}
			running_list.setAdapter(adapter);
		}

		@Override
		protected void onBroadcastReceiverListener(Context context, Intent intent) {
			if (intent.getAction().equals(BroadcastAction.ACTION_LOCATION)) {
				// Any location broadcast cancels the timeout and redraws the rows, whether or not
				// a task is waiting for the upload.
				uploadTaskPoi();
				adapter.notifyDataSetChanged();
			} else {
				super.onBroadcastReceiverListener(context, intent);
			}
		}

		/**
		 * Fetches the full running list with no paging; each success replaces the adapter data and
		 * runs startAnimation again.
		 */
		void requestTaskList() {
			RunningTasks req = new RunningTasks();
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					onSocialTask((RunningTasks.RunningTasksData) data);
					showMe();
					startAnimation();
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		/**
		 * Nothing runs without profile data. Each profile view item whose container is "TT" gets
		 * an animator from its view URL, and a tap opens its content link only when that link is
		 * non-empty.
		 */
		void startAnimation() {
			if (coreData.getProfileData() != null) {
				final ArrayList<SysViews.SysViewsItem> items = coreData.getProfileData().getViews().getItems();
				for (final SysViews.SysViewsItem item : items) {
					if (!TextUtils.isEmpty(item.getContainer()) && item.getContainer().equals("TT")) {
						StartAnimatorUtils.startAanimator(getActivity(), rootView, item.getView_url(), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(item.getContent_link())) {
									WebActivity.show(getActivity(), item.getContent_link(), false);
								}
							}
						});
					}
				}
			}
		}

		void requestHistoryOrders() {
			// Asks for the page after the last one loaded. For example, after page 2 has arrived,
			// index is 2 and the next request asks for page 3.
			HistoryOrders req = new HistoryOrders(truckId, index + 1);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					HistoryOrders.HistoryOrdersData od = (HistoryOrders.HistoryOrdersData) data;
					// A null body changes nothing, so on the first load the fragment stays hidden.
					if (od != null) {
						showMe();
						onHistoryOrders(od);
					}
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		void onSocialTask(final RunningTasks.RunningTasksData sd) {
			if (sd != null) {
				if (coreData.getProfileData() != null) {
					// For example, if the profile says 3 and the server returns 2 items, the count
					// becomes 2 and the profile is marked invalid. A null response leaves the list
					// as it was.
					int count = sd.getItems().size();
					if (count != coreData.getProfileData().getTask_count()) {
						coreData.getProfileData().setTask_count(count);
						coreData.setProfileInvalid(true);
					}
				}
				adapter.setDatas(sd.getItems());
				if (adapter.getCount() > 0) {
					hideEmptyNote();
				} else {
					showEmptyNote("暂无进行中的订单哦", 0);
				}
			}
		}

		void onHistoryOrders(HistoryOrders.HistoryOrdersData od) {
			total = od.getTotal();
			index = od.getIndex();
			ArrayList<RunningTasks.TasksData> items = od.getItems();
			// Page 1 replaces the rows and later pages append to them, so reloading from page 1
			// cannot duplicate rows.
			if (index == 1) {
				adapter.setDatas(items);
			} else {
				adapter.addDatas(items);
			}
			// With a total of 25 and pages of 10, the footer goes away after the third page, when
			// the count reaches 25. Once it is removed, no further page can be requested.
			if (adapter.getCount() >= total) {
				running_list.removeFooterView(loadMore);
			}
			if (adapter.getCount() > 0) {
				hideEmptyNote();
			} else {
				showEmptyNote("暂无历史订单", 0);
			}
		}

		final void showCancelRunningTruck(RunningTasks.TasksData tasksData) {
			// Stores the task for requestCancelRunningTruck, because the dialog callback receives
			// only the dialog, not the task.
			this.tasksData = tasksData;
			String time = DateUtil.YearMonthDayFromUTC(tasksData.getOrder_time());
			CommonDialog dlg = new CommonDialog();
			dlg.setTitle("您确定要取消吗？");
			dlg.setContent("装货地址:" + tasksData.getFrom_name() + "\n目的地址:" + tasksData.getTo_name() + "\n装货时间:" + time + "\n承运信息:"
					+ tasksData.getBidder_org_name() + "  " + tasksData.getBidder_name());
			dlg.setContent2("订单取消后，不可恢复\n所得红包奖励会一并扣除,请谨慎操作");
			dlg.setLeft("取消");
			dlg.setRight("取消订单");
			dlg.setDialogListener(dialogListener);
			dlg.show(getFragmentManager(), "");
			dlg.setCancelable(true);
		}

		protected void requestCancelRunningTruck() {
			// Uses the task stored when the dialog opened. On success it removes that same object
			// from the adapter without fetching the list again.
			CancelRunningTruck req = new CancelRunningTruck(tasksData.getTask_id(), null);
			httpRequest(req, new OnHttpResult() {

				@Override
				public void OnHttpSuccess(int statusCode, Object data) {
					showToast("取消成功");
					adapter.remove(tasksData);
				}

				@Override
				public void OnHttpFailure(int statusCode, String content) {
					showToast(content);
				}
			});
		}

		void showNavi(RunningTasks.TasksData tasksInfo) {
			// Navigation needs a current location. Coordinates are written longitude first; the
			// destination is the pickup point when the task status is 1, and the drop-off point
			// otherwise.
			if (coreData.getLocation() == null) {
				showToast("还未获取到您的位置，请稍后重试");
			} else {
				String url = "http://m.amap.com/navi/?start=" + coreData.getLocation().getLongitude() + "," + coreData.getLocation().getLatitude();
				if (tasksInfo.getTask_status() == 1) {
					url += "&dest=" + tasksInfo.getFrom_lon() + "," + tasksInfo.getFrom_lat();
				} else {
					url += "&dest=" + tasksInfo.getTo_lon() + "," + tasksInfo.getTo_lat();
				}

				if (tasksInfo.getTask_status() == 1) {
					url += "&destName=" + Uri.encode(tasksInfo.getFrom_name());
				} else {
					url += "&destName=" + Uri.encode(tasksInfo.getTo_name());
				}
				url += "&naviBy=car&key=YOUR_AMAP_KEY";
				WebActivity.show(getActivity(), url, "车辆导航", null);
			}
		}

		void startLocating() {
			// If CoreService has no instance, no fix is requested and only the timeout ends the
			// loading view.
			showLoading();
			if (CoreService.sharedInstance() != null)
				CoreService.sharedInstance().locationByNetwork();
			hanler.postDelayed(waitLoc, 60000);// 一分钟
		}

		void uploadTaskPoi() {
			hideLoading();
			hanler.removeCallbacks(waitLoc);
			if (locationTask != null) {
				// Status 1 is reported for tasks in status 1, and 2 for every other status.
				int status = locationTask.getTask_status() == 1 ? 1 : 2;
				UploadTaskStatus req = new UploadTaskStatus(locationTask.getTask_id(), status, coreData.getLocation().getLatitude(), coreData.getLocation().getLongitude());
				httpRequest(req, new OnHttpResult() {

					@Override
					public void OnHttpSuccess(int statusCode, Object data) {
						hideLoading();
						// A successful upload reloads the running list so the rows show the new
						// task status.
						requestTaskList();
					}

					@Override
					public void OnHttpFailure(int statusCode, String content) {
						hideLoading();
						showToast(content);
					}
				});
				// Cleared as soon as the request is sent rather than when it answers, so a new tap
				// can start locating while this upload is still pending.
				locationTask = null;
			}
		}
	}
}
