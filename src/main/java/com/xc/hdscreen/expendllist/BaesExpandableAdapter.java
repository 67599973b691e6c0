/*
 * Binds a list of RTSP devices to an expandable list in which each device is a group row and owns
 * exactly one child row, a grid of channel buttons. The group row shows the device's type, name
 * and address, plus either a delete checkbox or a popup-menu icon, depending on a "deleteTag" flag
 * in the application store. Checkbox changes update a uuid set and notify the supplied Handler.
 * Tapping the icon records the group in selectPosition, which the shared file and Edit layouts
 * read when tapped, so the icon must be tapped before either of them. A channel button starts a
 * DomainThread for that device and zero-based channel index.
 */
package com.xc.hdscreen.expendllist;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xc.hdscreen.R;
import com.xc.hdscreen.Thread.DomainThread;
import com.xc.hdscreen.bean.RtspDeviceInfo;
import com.xc.hdscreen.context.SystemConstants;
import com.xc.hdscreen.ui.LocalVideoActivity;
import com.xc.hdscreen.ui.rtsp.EditDeviceActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Expandable-list adapter whose groups come from parentList by position and whose single child per
 * group is the channel grid; all listeners are reattached on every bind, so each captures the
 * position it is currently showing.
 */
public class BaesExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Used only to inflate layouts and start activities.
	 */
	private Context context;
	/**
	 * Layouts from the popup, supplied by the caller; their click listeners are replaced on each
	 * group bind, and each reads selectPosition only at click time.
	 */
	public LinearLayout file, Edit;
	/**
	 * Backing list for both groups and children; the adapter keeps the caller's reference, so
	 * changes made by the caller show after a data-set-change notification.
	 */
	private List<RtspDeviceInfo> parentList;
	/**
	 * Keyed by device uuid; read only by getChild.
	 */
	private Map<String, List<String>> childList;
	/**
	 * Receives the checkbox messages and is handed to every DomainThread started by askChannel.
	 */
	private Handler handler;

	/**
	 * Popup toggled by the per-group icon; the file and Edit layouts belong to it.
	 */
	private PopupWindow pop;
	/**
	 * Group index of the last icon tapped; it starts at 0, so file or Edit tapped before any icon
	 * acts on the first device.
	 */
	private int selectPosition = 0;

	/** Uuids of devices whose delete checkbox is currently checked. */
	private Set<String> checkedUuids = new HashSet<String>();

	/**
	 * Note the argument order: editLin comes before fileLin and is stored in Edit, while fileLin
	 * is stored in file.
	 */
	public BaesExpandableAdapter(Context context,
			List<RtspDeviceInfo> parentList,
			Map<String, List<String>> childList, Handler handler,
			PopupWindow pop, LinearLayout editLin, LinearLayout fileLin) {
		this.context = context;
		this.childList = childList;
		this.parentList = parentList;
		this.handler = handler;
		this.pop = pop;
		this.file = fileLin;
		this.Edit = editLin;
	}

	/**
	 * Ignores childPosition and returns the whole string list mapped to the device's uuid, or null
	 * when the map has no entry for it.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childList.get(parentList.get(groupPosition).getUuid());
	}

	/**
	 * Each group has one child, so this returns 0 in practice.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Builds or reuses the channel grid for one device, shows only the rows that fit its channel
	 * count, and wires every button to its channel index.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childholder = null;
		// A fresh view is inflated without a parent and its 33 buttons and nine rows are looked up
		// once; a recycled view brings them back through its tag.
		if (convertView == null) {
			childholder = new ChildViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.expend_child_item, null);
			childholder.oneRow = (LinearLayout) convertView
					.findViewById(R.id.fir_row);
			childholder.twoRow = (LinearLayout) convertView
					.findViewById(R.id.sec_row);
			childholder.thidRow = (LinearLayout) convertView
					.findViewById(R.id.third_row);
			childholder.fourRow = (LinearLayout) convertView
					.findViewById(R.id.fou_row);
			childholder.fiveRow = (LinearLayout) convertView
					.findViewById(R.id.five_row);
			childholder.sixRow = (LinearLayout) convertView
					.findViewById(R.id.six_row);
			childholder.servenRow = (LinearLayout) convertView
					.findViewById(R.id.serven_row);
			childholder.eightRow = (LinearLayout) convertView
					.findViewById(R.id.eight_row);
			childholder.nineRow = (LinearLayout) convertView
					.findViewById(R.id.nine_row);

			childholder.btn1 = (Button) convertView.findViewById(R.id.one);
			childholder.btn2 = (Button) convertView.findViewById(R.id.two);
			childholder.btn3 = (Button) convertView.findViewById(R.id.third);
			childholder.btn4 = (Button) convertView.findViewById(R.id.four);
			childholder.btn5 = (Button) convertView.findViewById(R.id.five);
			childholder.btn6 = (Button) convertView.findViewById(R.id.six);
			childholder.btn7 = (Button) convertView.findViewById(R.id.seven);
			childholder.btn8 = (Button) convertView.findViewById(R.id.eight);
			childholder.btn9 = (Button) convertView.findViewById(R.id.nine);
			childholder.btn10 = (Button) convertView.findViewById(R.id.ten);
			childholder.btn11 = (Button) convertView.findViewById(R.id.oneone);
			childholder.btn12 = (Button) convertView.findViewById(R.id.onetwo);
			childholder.btn13 = (Button) convertView
					.findViewById(R.id.onethird);
			childholder.btn14 = (Button) convertView.findViewById(R.id.onefour);
			childholder.btn15 = (Button) convertView.findViewById(R.id.onefive);
			childholder.btn16 = (Button) convertView.findViewById(R.id.onesix);
			childholder.btn17 = (Button) convertView
					.findViewById(R.id.oneserven);
			childholder.btn18 = (Button) convertView
					.findViewById(R.id.oneeight);
			childholder.btn19 = (Button) convertView.findViewById(R.id.onenine);
			childholder.btn20 = (Button) convertView.findViewById(R.id.twozero);
			childholder.btn21 = (Button) convertView.findViewById(R.id.twoone);
			childholder.btn22 = (Button) convertView.findViewById(R.id.twotwo);
			childholder.btn23 = (Button) convertView
					.findViewById(R.id.twothird);
			childholder.btn24 = (Button) convertView.findViewById(R.id.twofour);
			childholder.btn25 = (Button) convertView.findViewById(R.id.twofive);
			childholder.btn26 = (Button) convertView.findViewById(R.id.twosix);
			childholder.btn27 = (Button) convertView
					.findViewById(R.id.twoserven);
			childholder.btn28 = (Button) convertView
					.findViewById(R.id.twoeight);
			childholder.btn29 = (Button) convertView.findViewById(R.id.twonine);
			childholder.btn30 = (Button) convertView
					.findViewById(R.id.thirdzero);
			childholder.btn31 = (Button) convertView.findViewById(R.id.thirdone);
			childholder.btn32 = (Button) convertView.findViewById(R.id.thirdtwo);
			childholder.btn2_5 = (Button) convertView.findViewById(R.id.twoFive);
			// Storing the holder lets later binds of this recycled view skip every findViewById
			// call.
			convertView.setTag(childholder);
		} else {
			childholder = (ChildViewHolder) convertView.getTag();
		}
		// Every branch sets all nine rows, because a recycled view may still hold the visibility
		// of a device with a different channel count.
		int channel = parentList.get(groupPosition).getDeviceChannels();
		// 4 channels show only the first row; 8 show rows one and two; 16 show rows one to four.
		if (channel == 4) {
			childholder.oneRow.setVisibility(View.VISIBLE);
			childholder.twoRow.setVisibility(View.GONE);
			childholder.thidRow.setVisibility(View.GONE);
			childholder.fourRow.setVisibility(View.GONE);
			childholder.fiveRow.setVisibility(View.GONE);
			childholder.sixRow.setVisibility(View.GONE);
			childholder.servenRow.setVisibility(View.GONE);
			childholder.eightRow.setVisibility(View.GONE);
			childholder.nineRow.setVisibility(View.GONE);
		} else if (channel == 8) {
			childholder.oneRow.setVisibility(View.VISIBLE);
			childholder.twoRow.setVisibility(View.VISIBLE);
			childholder.thidRow.setVisibility(View.GONE);
			childholder.fourRow.setVisibility(View.GONE);
			childholder.fiveRow.setVisibility(View.GONE);
			childholder.sixRow.setVisibility(View.GONE);
			childholder.servenRow.setVisibility(View.GONE);
			childholder.eightRow.setVisibility(View.GONE);
			childholder.nineRow.setVisibility(View.GONE);
		} else if (channel == 16) {
			childholder.oneRow.setVisibility(View.VISIBLE);
			childholder.twoRow.setVisibility(View.VISIBLE);
			childholder.thidRow.setVisibility(View.VISIBLE);
			childholder.fourRow.setVisibility(View.VISIBLE);
			childholder.fiveRow.setVisibility(View.GONE);
			childholder.sixRow.setVisibility(View.GONE);
			childholder.servenRow.setVisibility(View.GONE);
			childholder.eightRow.setVisibility(View.GONE);
			childholder.nineRow.setVisibility(View.GONE);
		} else if (channel == 24) {
			childholder.oneRow.setVisibility(View.VISIBLE);
			childholder.twoRow.setVisibility(View.VISIBLE);
			childholder.thidRow.setVisibility(View.VISIBLE);
			childholder.fourRow.setVisibility(View.VISIBLE);
			childholder.fiveRow.setVisibility(View.VISIBLE);
			childholder.sixRow.setVisibility(View.VISIBLE);
			childholder.servenRow.setVisibility(View.GONE);
			childholder.eightRow.setVisibility(View.GONE);
			childholder.nineRow.setVisibility(View.GONE);
		} else if (channel == 32) {
			childholder.oneRow.setVisibility(View.VISIBLE);
			childholder.twoRow.setVisibility(View.VISIBLE);
			childholder.thidRow.setVisibility(View.VISIBLE);
			childholder.fourRow.setVisibility(View.VISIBLE);
			childholder.fiveRow.setVisibility(View.VISIBLE);
			childholder.sixRow.setVisibility(View.VISIBLE);
			childholder.servenRow.setVisibility(View.VISIBLE);
			childholder.eightRow.setVisibility(View.VISIBLE);
			childholder.nineRow.setVisibility(View.GONE);
		} else {
			childholder.oneRow.setVisibility(View.VISIBLE);
			childholder.twoRow.setVisibility(View.VISIBLE);
			childholder.thidRow.setVisibility(View.VISIBLE);
			childholder.fourRow.setVisibility(View.VISIBLE);
			childholder.fiveRow.setVisibility(View.VISIBLE);
			childholder.sixRow.setVisibility(View.VISIBLE);
			childholder.servenRow.setVisibility(View.GONE);
			childholder.eightRow.setVisibility(View.GONE);
			childholder.nineRow.setVisibility(View.VISIBLE);
		}
		// Button N asks for channel index N-1, so btn1 sends 0 and btn32 sends 31; the device is
		// looked up when clicked, using the group position captured at bind time.
		childholder.btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("0", parentList.get(groupPosition));
			}
		});
		childholder.btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("1", parentList.get(groupPosition));
			}
		});
		childholder.btn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("2", parentList.get(groupPosition));
			}
		});
		childholder.btn4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("3", parentList.get(groupPosition));
			}
		});
		childholder.btn5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("4", parentList.get(groupPosition));
			}
		});
		childholder.btn6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("5", parentList.get(groupPosition));
			}
		});
		childholder.btn7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("6", parentList.get(groupPosition));
			}
		});
		childholder.btn8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("7", parentList.get(groupPosition));
			}
		});
		childholder.btn9.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("8", parentList.get(groupPosition));
			}
		});
		childholder.btn10.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("9", parentList.get(groupPosition));
			}
		});
		childholder.btn11.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("10", parentList.get(groupPosition));
			}
		});
		childholder.btn12.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("11", parentList.get(groupPosition));
			}
		});
		childholder.btn13.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("12", parentList.get(groupPosition));
			}
		});
		childholder.btn14.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("13", parentList.get(groupPosition));
			}
		});
		childholder.btn15.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("14", parentList.get(groupPosition));
			}
		});
		childholder.btn16.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("15", parentList.get(groupPosition));
			}
		});
		childholder.btn17.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("16", parentList.get(groupPosition));
			}
		});
		childholder.btn18.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("17", parentList.get(groupPosition));
			}
		});
		childholder.btn19.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("18", parentList.get(groupPosition));
			}
		});
		childholder.btn20.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("19", parentList.get(groupPosition));
			}
		});
		childholder.btn21.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("20", parentList.get(groupPosition));
			}
		});
		childholder.btn22.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("21", parentList.get(groupPosition));
			}
		});
		childholder.btn23.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("22", parentList.get(groupPosition));
			}
		});
		childholder.btn24.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("23", parentList.get(groupPosition));
			}
		});
		childholder.btn25.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("24", parentList.get(groupPosition));
			}
		});
		childholder.btn26.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("25", parentList.get(groupPosition));
			}
		});
		childholder.btn27.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("26", parentList.get(groupPosition));
			}
		});
		childholder.btn28.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("27", parentList.get(groupPosition));
			}
		});
		childholder.btn29.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("28", parentList.get(groupPosition));
			}
		});
		childholder.btn30.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("29", parentList.get(groupPosition));
			}
		});
		childholder.btn31.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("30", parentList.get(groupPosition));
			}
		});
		childholder.btn32.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("31", parentList.get(groupPosition));
			}
		});
		// This extra button asks for index 24, the same channel as btn25.
		childholder.btn2_5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				askChannel("24", parentList.get(groupPosition));
			}
		});

		return convertView;
	}

	/**
	 * One child per group, so the whole channel grid is a single child row.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	/**
	 * Returns the device itself, indexed directly by position.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return parentList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return parentList.size();
	}

	/**
	 * Position-based ids, which is why hasStableIds reports false.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Binds one device row: checkbox state, delete-mode visibility, icon and popup wiring, type
	 * label, name and address.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			// Inflating with the parent and false gives the row the list's layout params without
			// attaching it.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.rtsp_group_view, parent, false);

			holder = new ViewHolder();

			holder.dName = (TextView) convertView.findViewById(R.id.dName);
			holder.dAddress = (TextView) convertView
					.findViewById(R.id.dAddress);
			holder.box = (CheckBox) convertView.findViewById(R.id.rtspCheck);
			holder.localVideo = (ImageView) convertView.findViewById(R.id.locals);
			holder.rtspType = (TextView) convertView
					.findViewById(R.id.rtspType);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.groupParent = (RelativeLayout) convertView
					.findViewById(R.id.groupParent);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The old listener is removed first so that restoring the checked state on a recycled row
		// does not fire it, which would send a message and change the set for a different device.
		holder.box.setOnCheckedChangeListener(null);
		// Checked state comes from the uuid set, not from the view, so it follows the device when
		// rows are recycled or scrolled.
		holder.box.setChecked(checkedUuids.contains(parentList.get(groupPosition).getUuid()));
		holder.box.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			/**
			 * 选择多个删除的设备
			 */
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking adds the uuid to the set and sends what=918 with the uuid as obj;
				// unchecking removes it and sends what=1137. Either message is queued on the
				// handler's thread.
				if (isChecked) {
					// device marked for deletion
					Message m = new Message();
					m.what = 918;
					m.obj = parentList.get(groupPosition).getUuid();
					checkedUuids.add(parentList.get(groupPosition).getUuid());
					handler.sendMessage(m);
				} else {
					// device unmarked for deletion
					Message m = new Message();
					m.what = 1137;
					m.obj = parentList.get(groupPosition).getUuid();
					checkedUuids.remove(parentList.get(groupPosition).getUuid());
					handler.sendMessage(m);
				}

			}
		});

		// Delete mode defaults to off when the store has no "deleteTag" value; when on, the
		// checkbox replaces the popup icon.
		boolean delete = false;
		if (SystemConstants.application.getBusinessDate("deleteTag") != null) {
			delete = (Boolean) SystemConstants.application.getBusinessDate(
					"deleteTag");
		}
		if (delete) {
			holder.box.setVisibility(View.VISIBLE);
			holder.localVideo.setVisibility(View.GONE);
		} else {
			holder.box.setVisibility(View.GONE);
			holder.localVideo.setVisibility(View.VISIBLE);
		}

		// Final copy so the anonymous listener can show the popup anchored to this row's icon.
		final ViewHolder holder1 = holder;
		holder.localVideo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The position is recorded before the popup opens so the file and Edit taps that
				// follow act on this device; a second tap on the icon closes the popup.
				selectPosition = groupPosition;
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					// Offsets of -400 and -80 pixels move the popup left of and above its default
					// spot under the icon.
					pop.showAsDropDown(holder1.localVideo, -400, -80);

				}

			}
		});
		// Opens the local video screen for the selected device, passing its uuid as "deviceId" and
		// its name as "deviceName".
		file.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, LocalVideoActivity.class);
				i.putExtra("deviceId",
						parentList.get(selectPosition).getUuid());
				i.putExtra("deviceName",
						parentList.get(selectPosition).getDeviceName());
				context.startActivity(i);
			}
		});
		// The edit screen receives no extras; the device object is saved under "editDevice" in the
		// application store first and must be in place before the activity starts.
		Edit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, EditDeviceActivity.class);
				SystemConstants.application.saveBusinessDate("editDevice",
						parentList.get(selectPosition));
				context.startActivity(i);
			}
		});

		// Type "1" or "IPC" is shown as plain "IPC" with the camera icon. "2" or "DVR" becomes
		// DVR, and any other value NVR; both get the recorder icon and the channel count, e.g.
		// "DVR-16" or "NVR-8".
		if (parentList.get(groupPosition).getDeviceType().equals("1")
				|| parentList.get(groupPosition).getDeviceType().equals("IPC")) {
			holder.rtspType.setText("IPC");
			holder.image.setImageResource(R.drawable.rtsp_ipc_icon);
		} else {

			String type = null;
			if (parentList.get(groupPosition).getDeviceType().equals("2")
					|| parentList.get(groupPosition).getDeviceType()
							.equals("DVR")) {
				type = "DVR";
			} else {
				type = "NVR";

			}
			holder.rtspType.setText(type + "-"
					+ parentList.get(groupPosition).getDeviceChannels());
			holder.image.setImageResource(R.drawable.rtsp_dvr_ico);

		}
		// The address line joins IP and port with a colon.
		holder.dName.setText(parentList.get(groupPosition).getDeviceName());
		holder.dAddress.setText(parentList.get(groupPosition).getDeviceIp()
				+ ":" + parentList.get(groupPosition).getDevicePort());

		// Logs the device name to stdout on every group bind.
		System.out.println("~~getGroupView()~~"
				+ parentList.get(groupPosition).getDeviceName());
		return convertView;
	}

	/**
	 * Ids are positions, which change when the list changes, so they are not stable.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Parses the index string and starts a new thread for each click, giving DomainThread the
	 * device, the shared handler and the channel index (0 to 31 from the buttons).
	 */
	private void askChannel(String channel, RtspDeviceInfo group) {

		new Thread(new DomainThread(group, handler, Integer.parseInt(channel)))
				.start();

	}

	/**
	 * Holds the 33 channel buttons (btn1 to btn32 plus btn2_5) and the nine row containers whose
	 * visibility depends on the channel count.
	 */
	class ChildViewHolder {
		Button btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9, btn10,
				btn11, btn12, btn13, btn14, btn15, btn16, btn17, btn18, btn19,
				btn20, btn21, btn22, btn23, btn24, btn25, btn26, btn27, btn28,
				btn29, btn30, btn31, btn32, btn2_5;

		LinearLayout oneRow, twoRow, thidRow, fourRow, fiveRow, sixRow,
				servenRow, eightRow, nineRow;

	}

	/**
	 * Holds the group row's views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView dName, dAddress, rtspType;
		CheckBox box;
		ImageView image, localVideo;
		RelativeLayout groupParent;
	}

}
