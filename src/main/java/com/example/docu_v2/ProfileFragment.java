package com.example.docu_v2;

import androidx.fragment.app.Fragment;

// SKELETON: to be written
public class ProfileFragment extends Fragment {
}
