package com.example.docu_v2;

import androidx.appcompat.app.AppCompatActivity;

// SKELETON: to be written
public class MasterUnitActivity extends AppCompatActivity {
}
