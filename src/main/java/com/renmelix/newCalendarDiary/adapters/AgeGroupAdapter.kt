/*
 * Feeds a RecyclerView an endless, repeating wheel of eight age-range labels. Every adapter
 * position is folded onto the list with position % 8, including when a caller asks for a label or
 * a mark. The caller reports the centered position through setCenterItemPosition, and binding
 * shows that item fully opaque and all others at half alpha.
 */
package com.renmelix.newCalendarDiary.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.renmelix.newCalendarDiary.secretdiary.R

import java.util.ArrayList

class AgeGroupAdapter : RecyclerView.Adapter<AgeGroupAdapter.AgeGroupViewHolder>() {

    private val ageGroupList = ArrayList<String>()
    /**
     * Index into ageGroupList of the highlighted entry, or -1 for none; it starts at 3, the "--"
     * entry.
     */
    private var indexOfSelectedItem = -1
    /**
     * Raw adapter position from the last setCenterItemPosition call, kept so the old row can be
     * redrawn when the selection is cleared.
     */
    private var lastSelectedFakePosition: Int = -1

    init {
        setAgeGroup()
    }

    private fun setAgeGroup() {
        ageGroupList.apply {
            add("1-8")
            add("9-12")
            add("13-17")
            add("--")
            add("18-25")
            add("26-40")
            add("41-64")
            add("65+")
        }
        indexOfSelectedItem = 3
    }

    fun getItemByIndex(index: Int): String {
        // The index must not be negative: 11 gives 11 % 8 = 3, "--", but a negative index leaves a
        // negative remainder and throws.
        return ageGroupList[index % ageGroupList.size]
    }

    fun getAgeGroupMark(index: Int): String {
        // The "--" entry has no mark and yields an empty string.
        return when (ageGroupList[index % ageGroupList.size]) {
            "1-8" -> "a"
            "9-12" -> "b"
            "13-17" -> "c"
            "18-25" -> "d"
            "26-40" -> "e"
            "41-64" -> "f"
            "65+" -> "g"
            else -> ""
        }
    }

    fun setCenterItemPosition(position: Int) {
        // -1 means nothing is centered; only in this case does the method redraw the previous row
        // itself.
        if(position == -1) {
            if(indexOfSelectedItem != -1) {
                indexOfSelectedItem = -1
                if(lastSelectedFakePosition != -1) {
                    notifyItemChanged(lastSelectedFakePosition)
                }
            }
        } else {
            indexOfSelectedItem = position % ageGroupList.size
        }
        lastSelectedFakePosition = position
    }

    class AgeGroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvAgeGroup: TextView = view.findViewById(R.id.tv_age_group)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AgeGroupViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_age_group,
            parent,
            false
        )
        return AgeGroupViewHolder(view)
    }

    override fun onBindViewHolder(holder: AgeGroupViewHolder, position: Int) {
        val newPosition = position % ageGroupList.size
        holder.tvAgeGroup.text = ageGroupList[newPosition]

        if (indexOfSelectedItem == newPosition) {
            holder.tvAgeGroup.alpha = 1f
        } else {
            holder.tvAgeGroup.alpha = 0.5f
        }
    }

    /**
     * The list never ends, so positions are wrapped when bound, e.g. 1000 % 8 = 0 shows "1-8".
     */
    override fun getItemCount() = Int.MAX_VALUE

}
