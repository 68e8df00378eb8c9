package com.example.docu_v2;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common parent of the app's screens that share the header.
 */
public class BaseActivity extends AppCompatActivity {
}
