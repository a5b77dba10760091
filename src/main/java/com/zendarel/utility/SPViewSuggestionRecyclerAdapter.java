/*
 * Binds SuggestionListEntity items to a RecyclerView. When the given list is null or empty, it
 * substitutes a one-element list holding null, so a single hidden placeholder row is laid out. For
 * real rows, onBindViewHolder loads an avatar from the file name at the end of the profile image
 * URL. It picks the title suffix from the week-comment flag and styles a ranking badge from the
 * ranking string. Item clicks go to a listener set with setOnRecyclerItemClick, which can be set
 * at any time because it is read when the click happens.
 */
package com.zendarel.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.tianruihealth.R;

import com.zendarel.entity.CommonFunction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tw.com.meldarix.wghserieslibrary.entity.SuggestionListEntity;

public class SPViewSuggestionRecyclerAdapter extends RecyclerView.Adapter<SPViewSuggestionRecyclerAdapter.ViewHolder> {
    private CommonFunction commFun = new CommonFunction();
    private Context mContext;
    private List<SuggestionListEntity> mSuggestionList;
    private OnRecyclerItemClick mListener;
    /**
     * Set only in the constructor, so it reflects the list as it was when the adapter was built.
     */
    private boolean mHasData;

    public SPViewSuggestionRecyclerAdapter(Context mContext, List<SuggestionListEntity> mListSuggestion) {
        this.mContext = mContext;
        // True only for a non-null list with at least one element.
        mHasData = mListSuggestion != null && mListSuggestion.size() > 0 ? true : false;
        if(mHasData) {
            mSuggestionList = mListSuggestion;
        }else{
            mSuggestionList = new ArrayList<>();
            // The null entry makes getItemCount return 1 so one row is bound; onBindViewHolder
            // never reads it because mHasData is false.
            mSuggestionList.add(null);
        }

    }

    /**
     * Looks up the row's views once per inflated row, so binding only sets values.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout spViewSuggestionItemLayout;
        private ImageView ivAvatar;
        private TextView tvSPName, tvRanking, tvContent, tvDate;

        ViewHolder(View itemView) {
            super(itemView);
            ivAvatar = (ImageView)itemView.findViewById(R.id.ivAvatar);
            tvSPName = (TextView)itemView.findViewById(R.id.tvSPName);
            tvContent = (TextView)itemView.findViewById(R.id.tvContent);
            tvDate = (TextView)itemView.findViewById(R.id.tvDate);
            tvRanking = (TextView) itemView.findViewById(R.id.tvRanking);
            spViewSuggestionItemLayout = (ConstraintLayout) itemView.findViewById(R.id.spViewSuggestionItemLayout);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the parent's layout params apply
        // while RecyclerView attaches the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sp_viewsuggestion_new_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        if(mHasData) {
            SuggestionListEntity suggestionListEntity = mSuggestionList.get(position);

            Bitmap mBitmap;
            try {
                String profileImgUrl = suggestionListEntity.getProfileImgUrl();
                // Keeps the text after the last slash, e.g. "x/img/a1.png" gives "a1.png"; with no
                // slash, lastIndexOf returns -1 and the whole string is kept.
                String profileImg = profileImgUrl.substring(profileImgUrl.lastIndexOf("/") + 1);
                mBitmap = commFun.loadBitmap(mContext, profileImg, 85);
            } catch (IOException e) {
                e.printStackTrace();
                // A load failure falls through to the default avatar below.
                mBitmap = null;
            }

            // Both branches set an image, so a recycled holder never keeps another row's avatar.
            if (mBitmap != null) {
                holder.ivAvatar.setImageBitmap(mBitmap);
            } else {
                holder.ivAvatar.setImageResource(R.drawable.week_comment_avatar);
            }

            String bothStrContent;
            // Only the exact string "1" picks the reminder suffix; any other value gets the
            // question suffix.
            if(suggestionListEntity.getIsWeekComment().equals("1"))
                bothStrContent = suggestionListEntity.getDisplayName() + " " + mContext.getResources().getString(R.string.company_reminds_you);
            else
                bothStrContent = suggestionListEntity.getDisplayName() + " " + mContext.getResources().getString(R.string.strspquestion);
            holder.tvSPName.setText(bothStrContent);
            holder.tvDate.setText(suggestionListEntity.getDate());
            String str = suggestionListEntity.getTitle();
            holder.tvContent.setText(str);

            str = suggestionListEntity.getRanking();

            // "-1" hides the badge; "0", "" or null show an empty star with no text; any other
            // value, e.g. "4", shows that text on a filled star.
            if(str != null) {
                if(str.equals("-1"))//有回應沒評分
                    holder.tvRanking.setVisibility(View.INVISIBLE);
                else if(str.equals("0") || str.equals("")) {//沒回應
                    holder.tvRanking.setText("");
                    holder.tvRanking.setBackgroundResource(R.drawable.sp_reply_star_empty_light);
                    // Visibility is restored here because a recycled holder may have been hidden
                    // by a "-1" row.
                    holder.tvRanking.setVisibility(View.VISIBLE);
                } else {
                    holder.tvRanking.setText(str);
                    holder.tvRanking.setBackgroundResource(R.drawable.sp_reply_star_filled);
                    holder.tvRanking.setVisibility(View.VISIBLE);
                }
            }else{
                holder.tvRanking.setText("");
                holder.tvRanking.setBackgroundResource(R.drawable.sp_reply_star_empty_light);
                holder.tvRanking.setVisibility(View.VISIBLE);
            }

            // getAdapterPosition is read at click time, so the listener gets the item's current
            // position rather than the one it was bound at.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(mListener != null) {
                        mListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }else{
            // INVISIBLE keeps the placeholder's space in the layout while showing nothing.
            holder.spViewSuggestionItemLayout.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        // Returns 1 when there is no data, because of the placeholder entry.
        return mSuggestionList.size();
    }

    public void setOnRecyclerItemClick (OnRecyclerItemClick listener) {
        this.mListener = listener;
    }

}
