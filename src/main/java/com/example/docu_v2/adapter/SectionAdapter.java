package com.example.docu_v2.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.docu_v2.R;
import com.example.docu_v2.model.QuestionModel;
import com.example.docu_v2.model.SectionModel;
import com.example.docu_v2.model.StatusModel;

import java.util.List;

/**
 * Checklist sections, each with its questions; a chosen status and a typed note are written
 * straight into the QuestionModel.
 */
public class SectionAdapter extends RecyclerView.Adapter<SectionAdapter.ViewHolder> {

    private final Context context;
    private final List<SectionModel> sections;

    public SectionAdapter(Context context, List<SectionModel> sections) {
        this.context = context;
        this.sections = sections;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_section, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.recyclerQuestions.setLayoutManager(new LinearLayoutManager(context));
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SectionModel section = sections.get(position);
        holder.sectionTitle.setText(section.getName());
        holder.recyclerQuestions.setAdapter(new QuestionAdapter(section.getQuestions()));
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView sectionTitle;
        RecyclerView recyclerQuestions;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            sectionTitle = itemView.findViewById(R.id.sectionTitle);
            recyclerQuestions = itemView.findViewById(R.id.recyclerQuestions);
        }
    }

    private class QuestionAdapter extends RecyclerView.Adapter<QuestionViewHolder> {

        private final List<QuestionModel> questions;

        QuestionAdapter(List<QuestionModel> questions) {
            this.questions = questions;
        }

        @NonNull
        @Override
        public QuestionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_question, parent, false);
            return new QuestionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull QuestionViewHolder holder, int position) {
            QuestionModel question = questions.get(position);
            holder.question = question;
            holder.textQuestion.setText(question.getName());

            // New buttons on every bind, so a click listener never outlives its question.
            holder.radioGroup.removeAllViews();
            for (StatusModel status : question.getStatuses()) {
                RadioButton radioButton = new RadioButton(context);
                radioButton.setText(status.getName());
                radioButton.setChecked(status.getId() == question.getSelectedStatusId());
                radioButton.setOnClickListener(v -> question.setSelectedStatusId(status.getId()));
                holder.radioGroup.addView(radioButton);
            }

            holder.editCatatan.setText(question.getNote());
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }
    }

    static class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView textQuestion;
        RadioGroup radioGroup;
        EditText editCatatan;
        /**
         * The question this row shows now; the note watcher writes only into it.
         */
        QuestionModel question;

        QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            textQuestion = itemView.findViewById(R.id.textQuestion);
            radioGroup = itemView.findViewById(R.id.radioGroup);
            editCatatan = itemView.findViewById(R.id.editCatatan);
            editCatatan.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    question.setNote(s.toString());
                }
            });
        }
    }
}
