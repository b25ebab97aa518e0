/*
 * Wraps one cursor that changeCursor may replace; the row count comes from it, and each bind moves
 * the cursor to the row's position before the subclass reads that row from it.
 */
package kr.co.selreren.ui.recycler;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;

/**
 * A RecyclerView adapter over the rows of a Cursor (which may be null: no rows).
 */
public abstract class CursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected Context context;
    private Cursor cursor;

    public CursorRecyclerAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Shows the new cursor's rows and closes the old cursor.
     */
    public void changeCursor(Cursor newCursor) {
        Cursor old = cursor;
        cursor = newCursor;
        // Passing the current cursor again keeps it open, since it stays in use.
        if (old != null && old != newCursor) {
            old.close();
        }
        notifyDataSetChanged();
    }

    public boolean moveToPosition(int position) {
        return cursor != null && cursor.moveToPosition(position);
    }

    @Override
    public int getItemCount() {
        // A closed cursor counts as no rows.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // A failed move, from a null cursor or a position past its rows, leaves the holder
        // unbound.
        if (moveToPosition(position)) {
            onBindViewHolder(holder, cursor);
        }
    }

    public abstract void onBindViewHolder(VH holder, Cursor cursor);
}
