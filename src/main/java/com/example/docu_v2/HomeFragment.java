package com.example.docu_v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.example.docu_v2.util.HeaderUtil;
import com.example.docu_v2.util.SessionManager;

/**
 * Home tab: today's checklist state and one button per feature.
 */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        TextView checkListMain = view.findViewById(R.id.checkListMain);
        if (new SessionManager(requireContext()).isChecklistDoneToday()) {
            checkListMain.setText("Checklist hari ini: Sudah");
        } else {
            checkListMain.setText("Checklist hari ini: Belum");
        }

        openOnClick(view.findViewById(R.id.btnQna), QnAActivity.class);
        openOnClick(view.findViewById(R.id.statusDaily), StatusDailyActivity.class);
        openOnClick(view.findViewById(R.id.stbmButton), StbmActivity.class);
        openOnClick(view.findViewById(R.id.todo), TodoActivity.class);
        openOnClick(view.findViewById(R.id.btnUser), ApprovalActivity.class);
        openOnClick(view.findViewById(R.id.btnUnit), MasterUnitActivity.class);
        openOnClick(view.findViewById(R.id.btnCheckList), MasterChecklistActivity.class);

        // History is shown inside MainActivity; Back returns to the home tab.
        Button historyMain = view.findViewById(R.id.historyMain);
        historyMain.setOnClickListener(v -> requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.mainframe, new HistoryFragment())
                .addToBackStack(null)
                .commit());

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view is in the activity by now, so HeaderUtil finds the header through it.
        HeaderUtil.setupHeader(requireActivity());
    }

    private void openOnClick(Button button, Class<?> activity) {
        button.setOnClickListener(v -> startActivity(new Intent(requireContext(), activity)));
    }
}
