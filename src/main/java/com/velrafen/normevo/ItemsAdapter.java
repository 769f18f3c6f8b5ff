/*
 * RecyclerView adapter that lists School entries, showing code, name and URL, and filters them by
 * code prefix. schools holds the rows on screen and allSchools the full list. Filtering always
 * reads allSchools and replaces schools. A tap opens AddInstituteActivity in update mode for that
 * School. A long press offers deleting the entry from Firebase or viewing its site in
 * AdminwebvActivity.
 */
package com.velrafen.normevo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;

public class ItemsAdapter extends RecyclerView.Adapter<ItemsAdapter.PlacesViewHolder> implements Filterable {
    ArrayList<School> allSchools;
     ArrayList<School> schools;
    public Filter getFilter(){
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Filter runs performFiltering on a worker thread and this method on the UI
                // thread. Swapping the list here and redrawing keeps list changes on the UI
                // thread.
                schools= (ArrayList<School>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results=new FilterResults();
                ArrayList<School>  filterArr=new ArrayList<>();
                // If there is no full list, a copy of the displayed rows becomes the full list.
                if(allSchools==null){
                    allSchools=new ArrayList<>(schools);
                }
                // An empty or null query shows the full list object itself again.
                if(constraint==null || constraint.length()==0){
                    results.count=allSchools.size();
                    results.values=allSchools;
                }else {
                    // Both sides are lowercased, so matching ignores case. For example, query "Ab"
                    // keeps code "abc1" but drops "xab", since only prefixes count.
                    constraint=constraint.toString().toLowerCase();
                    for(int i=0;i<allSchools.size();i++){
                        if(allSchools.get(i).getCode().toLowerCase().startsWith(constraint.toString())){
                            filterArr.add(allSchools.get(i));
                        }
                    }
                    results.count=filterArr.size();
                    results.values=filterArr;
                }
                return results;
            }
        };
    }

    public static class PlacesViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener, View.OnLongClickListener {
        View view;
        TextView txtcode,name,txturl;
        ItemClickListener itemClickListener;
        public PlacesViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
            txtcode =  this.view.findViewById(R.id.txtcode);
            name =  this.view.findViewById(R.id.txtschoolname);
            txturl =  this.view.findViewById(R.id.txturl);
            this.view.setOnClickListener(this);
            this.view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects the rows now shown.
            itemClickListener.onClick(v,getAdapterPosition(),false);
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        @Override
        public boolean onLongClick(View v) {
            itemClickListener.onClick(v,getAdapterPosition(),true);
            return true;
        }
    }


  public ItemsAdapter(Context context, ArrayList<School> places) {
      allSchools=new ArrayList<>();
      schools=new ArrayList<>();

      this.context=context;
        // Both fields refer to the caller's list, so before any filter runs the displayed and full
        // lists are the same object.
        this.schools = places;
        this.allSchools=places;
    }

    Context context;

    @Override
    public PlacesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.singleschool, parent, false);
        return new PlacesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlacesViewHolder holder, final int position) {

        holder.txtcode.setText(schools.get(position).getCode());
        holder.name.setText(schools.get(position).getName());
        holder.txturl.setText(schools.get(position).getUrl());
        // A fresh listener is set on every bind. Its position parameter is the click-time
        // position, not the one captured at binding.
        holder.setItemClickListener(new ItemClickListener() {
            @Override
            public void onClick(View view, int position, boolean isLongClick) {
             if(isLongClick){
                 showDialog(position);
             }else{
               Intent intent=new Intent(context,AddInstituteActivity.class);
              // Passed as Serializable, matching getSerializable in AddInstituteActivity.
              intent.putExtra("item",schools.get(position));
              intent.putExtra("ithasitem",true);
              context.startActivity(intent);
             }
            }

        });
    }

    public void showDialog(final int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Options");
        builder.setMessage("Actions That can Perform with this item");
        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

             // The node is addressed by the School's code as held in the list. Entries saved
             // through AddInstituteActivity use that lowercased code as their key.
             FirebaseDatabase.getInstance().getReference()
                     .child("Schools").child(schools.get(pos).getCode())
                     .removeValue().addOnCompleteListener(new OnCompleteListener<Void>() {
                 @Override
                 public void onComplete(@NonNull Task<Void> task) {
                     if (!task.isSuccessful()) {
                         Toast.makeText(context, "Could not delete item", Toast.LENGTH_SHORT).show();
                         return;
                     }
                     Toast.makeText(context, "Deleted item", Toast.LENGTH_SHORT).show();
                     // Gone from the full list too, when a filter shows only part of it.
                     allSchools.remove(schools.remove(pos));
                     notifyDataSetChanged();
                 }
             });
                // The dialog closes at once, without waiting for the delete to finish.
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("View Web", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(context,AdminwebvActivity.class)
                    .putExtra("name",schools.get(pos).name)
                    .putExtra("url",schools.get(pos).url));
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public int getItemCount() {
        // Counts the shown rows, so an active filter lowers the count.
        return schools.size();
    }
}
