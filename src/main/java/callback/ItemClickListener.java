package callback;

/**
 * Called with the id and the item of the tapped row.
 */
public interface ItemClickListener<T> {
    void onItemClicked(int id, T item);
}
