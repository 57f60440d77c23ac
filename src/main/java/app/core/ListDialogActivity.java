package app.core;

/**
 * The list dialog that about a hundred screens extend: the spoken one-item-at-a-time
 * {@link ListScreen}, with its extras (title, strings, stringarray, position, ...) and its
 * "position" result.
 */
public class ListDialogActivity extends ListScreen {
}
