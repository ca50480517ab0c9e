/*
 * Lists report reasons as plain text rows and passes the tapped reason, together with the id given
 * to the constructor, to the fragment that created the adapter. The fragment's runtime type picks
 * which reasonVideo method gets called.
 */
package com.dalvatix.khabriya.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.dalvatix.khabriya.R
import com.dalvatix.khabriya.fragments.ClassifiedFragment
import com.dalvatix.khabriya.fragments.GeneralFragment
import com.dalvatix.khabriya.fragments.home.HomeFragment

class ReasonAdapter(var fragment: Fragment, var mData: List<String>, var id: String) :
    RecyclerView.Adapter<ReasonAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view = LayoutInflater.from(parent.context).inflate(R.layout.item_reason, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.txtName.setText(mData.get(position))

        // Hand the chosen reason back to the fragment that opened the list
        holder.itemView.setOnClickListener {
            // Only HomeFragment, ClassifiedFragment and GeneralFragment get a reasonVideo call,
            // and only HomeFragment also shows a short toast; for any other fragment type the tap
            // does nothing.
            when (fragment) {
                is HomeFragment -> {
                    Toast.makeText(fragment.requireContext(), fragment.getString(R.string.clicked), Toast.LENGTH_SHORT).show()
                    (fragment as HomeFragment).reasonVideo(mData.get(position),id)
                }
                is ClassifiedFragment -> {
                    (fragment as ClassifiedFragment).reasonVideo(mData.get(position),id)
                }
                is GeneralFragment -> {
                    (fragment as GeneralFragment).reasonVideo(mData.get(position),id)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    /**
     * Returning the position gives each row a separate view type, so no row view is reused for
     * another position.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName: TextView

        init {
            txtName = itemView.findViewById(R.id.txtName)
        }
    }

}
