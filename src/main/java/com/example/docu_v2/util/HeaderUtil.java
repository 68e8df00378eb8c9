/*
 * Fills an activity's shared header from the stored session, and makes the profile image open
 * MainActivity with the open_profile extra set to true.
 */
package com.example.docu_v2.util;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.docu_v2.MainActivity;
import com.example.docu_v2.R;

public class HeaderUtil {

    /**
     * Call this after the activity's layout is set, because every view is looked up by id on that
     * activity.
     */
    public static void setupHeader(Activity activity) {
        SessionManager session = new SessionManager(activity);

        TextView txtName = activity.findViewById(R.id.headerName);
        TextView txtRole = activity.findViewById(R.id.headerRole);
        TextView txtLocation = activity.findViewById(R.id.headerLocation);
        ImageView img = activity.findViewById(R.id.headerProfile);

        // The three text views are null-checked, so a layout without them still works.
        if (txtName != null) txtName.setText(session.getName());
        if (txtRole != null) txtRole.setText(session.getRole());
        if (txtLocation != null) txtLocation.setText(session.getLocation());

        // The image is used without a null check, so the layout must contain headerProfile.
        img.setOnClickListener(v -> {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("open_profile", true);
            activity.startActivity(intent);
        });

    }
}
