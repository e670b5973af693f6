/*
 * A dropdown of three text buttons for the annotation, mirroring and camera tools. Every tap goes
 * through one onClick, which closes the menu, acts on the tool by its view id, then hands the view
 * to the click listener. The annotation entry is enabled or disabled anew on each showAt by asking
 * the select listener whether data is loaded. Annotation is not opened locally but posted as a bus
 * event, while mirroring and camera start their activities.
 */
package com.renvivex.en.popup;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvivex.clvlib.event.Event;
import com.renvivex.clvlib.event.EventBus;
import com.renvivex.en.R;
import com.renvivex.en.activity.camera.CameraLiveActivity;
import com.renvivex.en.activity.mirror.ScreenMirrorActivity;
import com.renvivex.en.event.CoursewareMessage;

/**
 * The teaching tools: annotation, screen mirroring and camera live. Annotation is offered once
 * the host's courseware has loaded; picking a tool closes the menu and tells the click listener.
 */
public class ToolMenuPopup extends PopupWindow implements View.OnClickListener {

    private final Context context;
    private final LinearLayout menu;
    private OnToolClickListener clickListener;
    private OnToolSelectListener selectListener;

    /**
     * Tablets get the tools in a row, phones in a column.
     */
    public ToolMenuPopup(Context context, boolean isTablet) {
        super(context);
        this.context = context;
        menu = new LinearLayout(context);
        menu.setOrientation(isTablet ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        menu.setBackgroundResource(R.drawable.bg_annotation_popup);
        // The view ids let onClick tell the tools apart and let showAt find the annotation entry;
        // all three share this view as their click listener.
        addTool(R.id.teach_tool_annotation, R.string.teach_tool_annotation);
        addTool(R.id.teach_tool_mirror, R.string.teach_tool_mirror);
        addTool(R.id.teach_tool_camera, R.string.teach_tool_camera);
        setContentView(menu);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private void addTool(int id, int textRes) {
        TextView tool = new TextView(context);
        tool.setId(id);
        tool.setText(textRes);
        tool.setTextColor(context.getResources().getColor(R.color.white));
        tool.setGravity(Gravity.CENTER);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.teach_overlay_padding);
        // Horizontal padding is twice the vertical, so each entry is wider than it is tall.
        tool.setPadding(padding * 2, padding, padding * 2, padding);
        tool.setOnClickListener(this);
        menu.addView(tool);
    }

    /**
     * Both setters return this so they can be chained after the constructor.
     */
    public ToolMenuPopup setOnToolSelectListener(OnToolSelectListener listener) {
        selectListener = listener;
        return this;
    }

    public ToolMenuPopup setOnToolClickListener(OnToolClickListener listener) {
        clickListener = listener;
        return this;
    }

    public void showAt(View anchor) {
        // Checked at every show, so a host that loads its data later gets the entry enabled next
        // time; with no select listener the entry stays disabled.
        menu.findViewById(R.id.teach_tool_annotation).setEnabled(selectListener != null && selectListener.isDataLoaded());
        showAsDropDown(anchor);
    }

    @Override
    public void onClick(View v) {
        // The menu is dismissed before any tool acts, so it is already closed when an activity
        // starts.
        dismiss();
        int id = v.getId();
        if (id == R.id.teach_tool_annotation) {
            // Goes to the PC, whose answer shows the screen's annotation bar.
            EventBus.getInstance().post(new Event(CoursewareMessage.ANNOTATION_START));
        } else if (id == R.id.teach_tool_mirror) {
            context.startActivity(new Intent(context, ScreenMirrorActivity.class));
        } else if (id == R.id.teach_tool_camera) {
            context.startActivity(new Intent(context, CameraLiveActivity.class));
        }
        // Runs after the tool has acted, for any of the three entries.
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public interface OnToolClickListener {
        void onClick(View v);
    }

    /**
     * The host whose courseware the tools act on.
     */
    public interface OnToolSelectListener {
        boolean isDataLoaded();
    }
}
