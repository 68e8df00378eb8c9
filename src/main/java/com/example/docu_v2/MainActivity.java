package com.example.docu_v2;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.docu_v2.util.SessionManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Launcher. Shows the tabs only after the saved token is accepted; SessionManager sends a missing
 * or bad token to LoginActivity.
 */
public class MainActivity extends AppCompatActivity {

    BottomNavigationView navigationBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        navigationBottom = findViewById(R.id.navigationBottom);

        new SessionManager(this).checkTokenValidity(this::setupNavigation);
    }

    private void setupNavigation() {
        // Each tab replaces the content of mainframe.
        navigationBottom.setOnItemSelectedListener(item -> {
            Fragment fragment;
            int id = item.getItemId();
            if (id == R.id.nav_checklist) {
                fragment = new ChecklistListFragment();
            } else if (id == R.id.nav_swp) {
                fragment = new SWPFragment();
            } else if (id == R.id.nav_profile) {
                fragment = new ProfileFragment();
            } else {
                fragment = new HomeFragment();
            }
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.mainframe, fragment)
                    .commit();
            return true;
        });

        // The header's profile picture asks for the profile tab with open_profile.
        if (getIntent().getBooleanExtra("open_profile", false)) {
            navigationBottom.setSelectedItemId(R.id.nav_profile);
        } else {
            navigationBottom.setSelectedItemId(R.id.nav_home);
        }
    }
}
