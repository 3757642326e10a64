/*
 * Shows a report of the last landmark route as two vertical lists, read from values stored in
 * shared preferences under "landmark_route_nodes" and "landmark_route_candidates". onCreateView
 * inflates the layout and then must call initViews, initData and initContent in that order,
 * because the adapters need both the found views and the loaded lists. The candidate list shows
 * only each landmark's id as a plain text row. The node list shows each node's origin label,
 * instruction and optional thumbnail. Both inner adapters take their inflater context from mView,
 * so they rely on onCreateView having run.
 */
package com.evmetia.medinav3.settings;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evmetia.medinav3.R;
import com.evmetia.medinav3.utils.LandmarkLogger.LandmarkInfo;
import com.evmetia.medinav3.utils.LandmarkLogger.NodeInfo;
import com.evmetia.medinav3.utils.SharedPreferencesUtils;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class LandmarkReportFragment extends Fragment {
    /**
     * The inflated layout is cast to NestedScrollView, so the layout's root must be that type or
     * the cast throws.
     */
    private NestedScrollView mView;
    private RecyclerView mLandmarksRecyclerView, mNodesDisplayedRecyclerView;

    /**
     * Holds only the ids taken from the stored LandmarkInfo list, in stored order.
     */
    private List<String> mLandmarkCandidateList;
    /**
     * LandmarkItemAdapter reads this field directly rather than holding its own reference.
     */
    private List<NodeInfo> mDisplayedNodesList;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mView = (NestedScrollView) inflater.inflate(R.layout.fragment_dialog_landmark_report, container, false);

        initViews();
        initData();
        initContent();
        return mView;
    }

    private void initViews() {
        mLandmarksRecyclerView = mView.findViewById(R.id.landmarks_list_view);
        mNodesDisplayedRecyclerView = mView.findViewById(R.id.nodes_displayed_list_view);

        // A RecyclerView lays out no rows until it has a layout manager, so both lists get a
        // vertical LinearLayoutManager here.
        mLandmarksRecyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext()));
        mNodesDisplayedRecyclerView.setLayoutManager(new LinearLayoutManager(mView.getContext()));
    }

    private void initData() {
        // The anonymous TypeToken subclass keeps the generic List<NodeInfo> type at runtime so the
        // stored value can be read back as that list; the cast is unchecked.
        mDisplayedNodesList = (List<NodeInfo>) SharedPreferencesUtils.getFromPreferences(mView.getContext(), "landmark_route_nodes",
                new TypeToken<List<NodeInfo>>() {
                }.getType());

        List<LandmarkInfo> landmarkCandidateList = (List<LandmarkInfo>) SharedPreferencesUtils.getFromPreferences(mView.getContext(), "landmark_route_candidates",
                new TypeToken<List<LandmarkInfo>>() {
                }.getType());
        // For example, three stored candidates give three rows, each showing only that candidate's
        // id.
        mLandmarkCandidateList = new ArrayList<>();
        for (LandmarkInfo landmarkInfo : landmarkCandidateList)
            mLandmarkCandidateList.add(landmarkInfo.getId());
    }

    private void initContent() {
        // The candidate adapter gets its own copy of the id list, while the node adapter reads
        // mDisplayedNodesList.
        mLandmarksRecyclerView.setAdapter(new SingleItemAdapter(new ArrayList<>(mLandmarkCandidateList)));
        mNodesDisplayedRecyclerView.setAdapter(new LandmarkItemAdapter());
    }

    class LandmarkItemAdapter extends RecyclerView.Adapter<LandmarkItemAdapter.ViewHolder> {
        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(mView.getContext()).inflate(R.layout.item_landmark_report, parent, false));
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            NodeInfo node = mDisplayedNodesList.get(position);
            // With Html.fromHtml only the label is bold; a voiced sub-origin node with id A7
            // renders as "Sub-Origin: A7 (Voiced)".
            String prefix = node.isSubOrigin() ? "<b>Sub-Origin:</b> " : "<b>Origin:</b> ";
            String postfix = node.isVoiced() ? " (Voiced)" : "";

            holder.mNodeTextView.setText(Html.fromHtml(prefix + node.getId() + postfix));
            holder.mInstructionTextView.setText(Html.fromHtml("<b>Instruction:</b> " + node.getInstruction()));

            // Visibility is set in both branches because holders are recycled: without the GONE
            // branch, a row that once showed an image would stay visible with a stale picture.
            // fit() scales the image to the ImageView's measured size.
            if (!TextUtils.isEmpty(node.getThumbnail())) {
                Picasso.get().load(node.getThumbnail()).fit().into(holder.mLandmarkImageView);
                holder.mLandmarkImageView.setVisibility(View.VISIBLE);
            } else {
                holder.mLandmarkImageView.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mDisplayedNodesList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mNodeTextView;
            TextView mInstructionTextView;
            ImageView mLandmarkImageView;

            ViewHolder(View itemView) {
                super(itemView);
                mNodeTextView = itemView.findViewById(R.id.node_text_view);
                mInstructionTextView = itemView.findViewById(R.id.instruction_text_view);
                mLandmarkImageView = itemView.findViewById(R.id.landmark_image_view);
            }

        }
    }

    /**
     * Shows each string as one row, using the platform layout simple_list_item_1, whose text view
     * has the id text1.
     */
    class SingleItemAdapter extends RecyclerView.Adapter<SingleItemAdapter.ViewHolder> {
        List<String> mList;

        SingleItemAdapter(List<String> list) {
            mList = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(mView.getContext())
                    .inflate(android.R.layout.simple_list_item_1, parent, false);

            return new ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
            holder.mTextView.setText(mList.get(position));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView mTextView;

            ViewHolder(View itemView) {
                super(itemView);
                mTextView = itemView.findViewById(android.R.id.text1);
            }

        }
    }
}
