/*
 * Shows each StbmModel as a row with its topic and labelled name, description and location, and
 * wires three buttons per row. Edit and delete go to the OnItemActionListener. The PDF button
 * downloads that record's PDF on a worker thread using the session token, saves it in the cache
 * directory and opens it in an external viewer through a FileProvider URI. The delete button is
 * shown only when the session role equals "admin", ignoring case.
 */
package com.example.docu_v2.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.example.docu_v2.R;
import com.example.docu_v2.model.StbmModel;
import com.example.docu_v2.util.SessionManager;
import com.example.docu_v2.util.Url;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class StbmAdapter extends RecyclerView.Adapter<StbmAdapter.ViewHolder> {

    private final Context context;
    /**
     * Kept by reference, not copied, so after changing it the caller must call the adapter's
     * notify methods for the rows to match the list.
     */
    private final List<StbmModel> stbmList;
    private final OnItemActionListener listener;

    public interface OnItemActionListener {
        void onEditClick(StbmModel item);
        void onDeleteClick(StbmModel item);
    }

    public StbmAdapter(Context context, List<StbmModel> stbmList, OnItemActionListener listener) {
        this.context = context;
        this.stbmList = stbmList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_stbm, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The lambdas below capture this item, and rebinding a recycled holder replaces them, so a
        // click acts on the row shown.
        StbmModel item = stbmList.get(position);
        holder.tvTopic.setText(item.getTopic());
        holder.tvName.setText("Nama Pembuat: " + item.getName());
        holder.tvDescription.setText("Waktu: " + item.getDescription());
        holder.tvLocation.setText("Lokasi: " + item.getLocation());

        holder.btnViewPdf.setOnClickListener(v -> {
            openPdfFromApi(item.getId());
        });

        holder.btnEdit.setOnClickListener(v -> {
            if (listener != null) listener.onEditClick(item);
        });

        // The role is read on every bind, and each branch sets the visibility explicitly because
        // holders are recycled: a holder hidden for one bind would otherwise stay hidden.
        SessionManager sessionManager = new SessionManager(holder.itemView.getContext());
        String role = sessionManager.getRole();
        if (!"admin".equalsIgnoreCase(role)) {
            holder.btnDelete.setVisibility(View.GONE);
        } else {
            holder.btnDelete.setOnClickListener(v -> {
                if (listener != null) listener.onDeleteClick(item);
            });
            holder.btnDelete.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return stbmList.size();
    }

    /**
     * Builds the URL from the id, fetches the bytes off the main thread and hands the saved file
     * to the main thread; exceptions end in a toast.
     */
    private void openPdfFromApi(int id) {
        SessionManager sessionManager = new SessionManager(context);
        String token = sessionManager.getToken();

        // The id is appended as text, so for id 42 the request goes to StbmPdfUrl followed by
        // "42".
        String pdfUrl = Url.StbmPdfUrl + id;

        // Android forbids network calls on the main thread, so each click starts a new plain
        // thread for the download.
        new Thread(() -> {
            HttpURLConnection connection = null;
            InputStream input = null;
            FileOutputStream output = null;

            try {
                URL url = new URL(pdfUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.setRequestProperty("Accept", "application/pdf");
                connection.connect();

                // A non-200 status is turned into an exception so the catch below reports it, e.g.
                // a 401 shows as "HTTP error: 401".
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new Exception("HTTP error: " + connection.getResponseCode());
                }

                // The name depends only on the id, so opening the same record again overwrites the
                // earlier copy.
                File pdfFile = new File(context.getCacheDir(), "stbm_" + id + ".pdf");
                input = connection.getInputStream();
                output = new FileOutputStream(pdfFile);
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
                output.flush();

                // The authority must match a provider declared as package name plus ".provider"
                // that covers the cache directory; otherwise this call throws and the outer catch
                // shows the toast.
                Uri pdfUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".provider", pdfFile);

                // Starting an activity and showing toasts are UI work, so they are posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(pdfUri, "application/pdf");
                        // Lets the viewer app read the content URI, and NO_HISTORY keeps the
                        // viewer out of the back stack once the user leaves it.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // startActivity throws when no installed app handles application/pdf.
                        Toast.makeText(context, "Tidak ada aplikasi PDF viewer.", Toast.LENGTH_SHORT).show();
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(() ->
                        Toast.makeText(context, "Gagal membuka PDF: " + e.getMessage(), Toast.LENGTH_LONG).show()
                );
            } finally {
                try {
                    if (input != null) input.close();
                    if (output != null) output.close();
                    if (connection != null) connection.disconnect();
                } catch (Exception ignored) {}
            }
        }).start();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTopic, tvName, tvDescription, tvLocation;
        Button btnViewPdf, btnEdit, btnDelete;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTopic = itemView.findViewById(R.id.tvTopic);
            tvName = itemView.findViewById(R.id.tvName);
            tvDescription = itemView.findViewById(R.id.tvDescription);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            btnViewPdf = itemView.findViewById(R.id.btnViewPdf);
            btnEdit = itemView.findViewById(R.id.btnEdit);
            btnDelete = itemView.findViewById(R.id.btnDelete);
        }
    }
}
