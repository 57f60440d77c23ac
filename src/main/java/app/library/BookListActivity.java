/*
 * Shows a pageable list of book records held as JSON objects, either passed in through the
 * "jsondata" argument or fetched page by page from a catalog web service whose query is built from
 * the filter arguments. onArgumentsLoaded sets the library filter and the query, then starts a
 * background thread that runs fetchPage. Results are posted back through the handler, so books and
 * itemIndex change on the handler's thread before updateItem renders and speaks the current entry.
 * Paging asks for 101 records per request while offsets move by 100: the record at index 100 acts
 * as a "next page" entry, and atPreviousPage turns a step back from index 0 into a "previous page"
 * entry. Menu actions and long presses download, share, favorite or show details of the current
 * book, and downloads pick a source by the record's library code before going into the shared
 * queue.
 */
package app.library;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

import sk.rentario.corvus.R;
import sk.rentario.corvus.UIUniversalActivity;

import app.core.KioskActivity;
import app.core.ListDialogActivity;
import app.core2.AppContext;
import app.core2.AppUtils;
import app.corvus.social.SmsActivity;

public class BookListActivity extends ListDialogActivity {

    /**
     * Full-text term read from the "fulltext" argument; it is added to the catalog query only when
     * non-empty.
     */
    public String searchFullText;

    /**
     * Shared singleton queue; downloadCurrent hands every prepared source to it.
     */
    public DownloadQueue downloadQueue = DownloadQueue.getInstance();
    /**
     * Shared favorites store; saveCurrentBook writes to it and onKeyActionS1 checks it, both keyed
     * by id, library and type 1.
     */
    public FavoritesDatabase bookStore = FavoritesDatabase.getInstance();
    /**
     * Base catalog query. onArgumentsLoaded appends the filter parameters and loadNextPage appends
     * offsets, but fetchPage drops every offset and sends only the current pageOffset.
     */
    public Uri.Builder catalogUrlBuilder = new Uri.Builder().scheme("https").authority("api.bookcatalog.example").path("/bookcatalogs/books");

    /**
     * Created together with the activity object and bound to that thread's looper, so posted
     * runnables run in the order they were posted.
     */
    public Handler handler = new Handler();

    /**
     * Library id, or several ids separated by commas. When it is empty or holds a comma, each
     * entry also names its source library. It is null only when neither argument supplied it, and
     * onArgumentsLoaded then closes the activity.
     */
    public String libraryFilter = "";
    public String authorFilter = "";
    public String genreFilter = "";
    public String titleFilter = "";
    public String descriptionFilter = "";

    /**
     * Record offset of the shown page. It moves in steps of 100 and never drops below 0.
     */
    public int pageOffset = 0;

    /**
     * Current page of records. It stays null until the first page arrives, so most methods test
     * for null or catch the failed lookup.
     */
    public JSONArray books = null;

    /**
     * True while the cursor is on the virtual "previous page" entry in front of index 0.
     * Book-specific actions are disabled there, as they are at index 100.
     */
    public boolean atPreviousPage = false;

    // Source names parsed from resources
    public String[] libraryNames = null;


    //=================================== Activity states ===================================
    @Override
    public void onActivityResultHost(int requestCode, int resultCode, Intent data) {
        // The base class sees every result first, including request 103 from the context menu,
        // which the switch below does not match.
        super.onActivityResultHost(requestCode, resultCode, data);

        // Cancelled or failed dialogs are ignored, so a closed file-type picker starts no
        // download.
        if (resultCode != Activity.RESULT_OK)
            return;

        switch (requestCode) {
            // 102 is the file-type picker opened by downloadCurrent. The chosen position and value
            // are joined with a backtick, for example position 1 and value "abc" give "1`abc". A
            // non-null data argument keeps downloadCurrent from opening the picker a second time.
            case 102:
                downloadCurrent(data.getExtras().getInt("position") + "`" + data.getExtras().getString("value"));
                break;
        }
    }

    @Override
    public boolean canHandleIntent(Intent intent) {
        // Without a host activity the intent is refused before any extra is set.
        if (this.activity == null)
            return false;

        this.ready = true;

        // Storage permissions are requested later through ensurePermissions in onArgumentsLoaded.
        pendingPermissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

        int[] resourceIds = new int[]{
                R.array.librarymainstr
        };

        intent.putExtra("strings", resourceIds);
        // A title supplied by the caller is kept; only a missing one gets the default.
        if (!intent.hasExtra("title"))
            intent.putExtra("title", translate("title_books"));
        intent.putExtra("searchmode", 1);

        return super.canHandleIntent(intent);
    }


    //=================================== Interface ability implementations ===================================
    @Override
    public void updateItem(int change, boolean silent) {
        // While a page is loading, display is left to the base implementation and the index is not
        // touched.
        if (loading) {
            super.updateItem(change, silent);
            return;
        }

        // Nothing to show until the first page exists.
        if (books == null)
            return;

        // Bounce back from another page
        if (atPreviousPage && change > 0)
            change--;
        // The flag is set only when moving back from index 0 on a page after the first. Example:
        // pageOffset 100, itemIndex 0, change -1 sets the flag and clamps itemIndex to 0. A
        // following change of +1 is reduced to 0 above, so the index stays 0 and the flag clears.
        atPreviousPage = (change < 0) && ((itemIndex == 0) && (pageOffset > 0));
        itemIndex = itemIndex + change;
        // Clamp to the page. With 101 records the highest index is 100, which is the next-page
        // entry.
        if (itemIndex < 0)
            itemIndex = 0;
        if (itemIndex >= books.length())
            itemIndex = books.length() - 1;

        // The top border marks the very first record of the whole result, or the previous-page
        // entry.
        if (((itemIndex == 0) && (pageOffset == 0)) || atPreviousPage) {
            borderTopView.setVisibility(View.VISIBLE);
        } else {
            borderTopView.setVisibility(View.INVISIBLE);
        }
        if (itemIndex == books.length() - 1) {
            borderBottomView.setVisibility(View.VISIBLE);
        } else
            borderBottomView.setVisibility(View.INVISIBLE);

        // isShown also needs the view's parents to be visible, so the edge tone depends on the
        // view hierarchy as well as the two settings above.
        if (!silent && (borderTopView.isShown() || borderBottomView.isShown())) {
            AppContext.instance.tones.playDefault(2, true);
        }

        // Both texts are cleared. If building fails, the method returns before setText, so the
        // view keeps its previous text and nothing is spoken.
        displayText = "";
        currentText = "";
        try {
            // Pages ask for up to 101 records while offsets step by 100, so the record at index
            // 100 is announced as the next-page entry instead of as a book.
            if (itemIndex == 100) {
                currentText = displayText = translate("msg_nextpage");
            } else if (atPreviousPage) {
                currentText = displayText = translate("msg_previouspage");
            } else {
                JSONObject book = books.getJSONObject(itemIndex);
                // The full title is spoken, while the view shows at most 50 characters. A
                // 60-character title is shown as its first 50 characters followed by "...".
                displayText = currentText = book.optString("title", "");
                if (displayText.length() > 50)
                    displayText = displayText.substring(0, 50) + "...";

                if (book.has("author")) {
                    currentText += ", " + translate("msg_author");
                    currentText += " " + book.optString("author", "");
                }
                if (book.optString("localnote", "").length() > 0) {
                    currentText += " " + translate("msg_yournote") + book.optString("localnote", "");
                }
                if (book.optString("genre", "").length() > 0) {
                    currentText += " " + translate("msg_genre") + book.optString("genre", "");
                }
                if (book.optString("magazinename", "").length() > 0) {
                    currentText += " " + translate("msg_magazine") + book.optString("magazinename", "");
                }
                // The source name is added only when several libraries may be listed. The library
                // field is parsed as an integer, and the name is the second backtick-separated
                // part of the libraryNames entry found by AppUtils.indexOfIdPrefix. A non-numeric
                // value throws, and the catch below then returns without changing the view.
                if ((libraryFilter.length() == 0) || libraryFilter.contains(",")) {
                    String library = book.optString("library", "");
                    int iLibrary = Integer.valueOf(library);
                    currentText += " " + translate("msg_source") + ": " + libraryNames[AppUtils.indexOfIdPrefix(libraryNames, iLibrary)].split("`")[1];
                }
                String description = book.optString("description", "");
                // Long descriptions are cut to 300 characters plus "..." so the spoken text stays
                // bounded.
                if (description.length() > 300)
                    description = description.substring(0, 300) + "...";
                if (description.length() > 0) {
                    currentText += " " + translate("msg_description") + description;
                }
                if (book.optString("year", "").length() > 0) {
                    currentText += " " + translate("msg_released") + book.optString("year", "");
                }
            }
        } catch (Exception ignored) {
            return;
        }

        bodyView.setText(displayText);

        if (!silent) {
            // The view gets the short displayText, while speech gets the longer currentText plus
            // the position count.
            AppContext.instance.speech.speak(currentText + buildCountText());
        }
    }

    @Override
    public boolean matchesItem(Object item, String keyword) {
        // Matching is a case-insensitive substring test on title, author and genre joined by
        // spaces, so a keyword can span two fields. Title "Raven" with author "Poe" gives "raven
        // poe ", which contains "en po".
        if (item == null)
            return false;
        JSONObject itemJson = (JSONObject) item;
        String fullText = itemJson.optString("title", "") + " " + itemJson.optString("author", "") + " " + itemJson.optString("genre", "");
        return fullText.toLowerCase().contains(keyword.toLowerCase());
    }

    @Override
    public boolean searchItems(String keyword, int searchDirection) {
        // Immediately signal success for empty search
        if (keyword.length() == 0)
            return true;

        // The search starts one step away from the current item and moves by searchDirection until
        // a match or the page edge. Example: itemIndex 3, direction 1, five records checks index
        // 4, then stops at 5 and returns false.
        int itemIndexTemp = itemIndex;
        do {
            // Check next item
            itemIndexTemp += searchDirection;
        } while (
                (itemIndexTemp >= 0) && (itemIndexTemp < books.length()) &&
                        !matchesItem(books.opt(itemIndexTemp), keyword));

        // When nothing matches, itemIndex stays where it was.
        if ((itemIndexTemp < 0) || (itemIndexTemp >= books.length()))
            return false;

        itemIndex = itemIndexTemp;
        // A hit is announced at once, just as a normal move would be.
        updateItem(0, false);
        return true;
    }

    @Override
    public boolean isItemsEmpty() {
        return (books == null) || (books.length() == 0);
    }

    @Override
    public String buildCountText() {
        if (books == null || books.length() == 0)
            return "";
        // The default 511 is 0x1FF, which sets every bit from 1 to 256, so the count is included
        // unless the setting clears the bit with value 2.
        int attributeFlags = AppContext.instance.settings.getInt("S_10103", 511);
        if ((attributeFlags & 2) == 0)
            return "";
        // Example: itemIndex 4 on a page of 101 records gives ". 5 <of> 101". The total counts
        // every record in the page, including the next-page entry at index 100.
        return String.format(". %d " + translate("msg_of") + " %d", itemIndex + 1, books.length());
    }

    @Override
    public boolean handleMenuAction(int action) {
        // On the two virtual paging entries, every action goes to the base class, because no book
        // is selected.
        if ((itemIndex == 100) || atPreviousPage)
            return super.handleMenuAction(action);

        switch (action) {
            // 517 opens the settings screen for the current book's library. A missing or
            // non-numeric library field throws, and the action is then dropped silently.
            case 517:
                try {
                    Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
                    intent.putExtra("uiclassname", LibrarySettingsFragment.class.getCanonicalName());
                    intent.putExtra("libraryid", Integer.parseInt(books.getJSONObject(itemIndex).optString("library", "")));
                    startActivityHost(intent);
                } catch (Exception ignored) {
                };
                break;
            // 523 starts a forward search.
            case 523:
                searchDirection = 1;
                startSearch(searchDirection);
                break;
            // The remaining codes: 269 shares, 1 downloads, 516 shows details and 2 saves the book
            // as a favorite.
            case 269:
                shareCurrent();
                break;
            case 1:
                downloadCurrent(null);
                break;
            case 516:
                showDetails(null, null);
                break;
            case 2:
                saveCurrentBook();
                break;
            default:
                return super.handleMenuAction(action);
        }
        return true;
    }

    @Override
    public void onKeyActionS1() {
        // Builds the context menu dialog. Its choice comes back as request 103.
        Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
        int[] resourceIds = new int[]{
                R.array.booklistcontextstr
        };
        intent.putExtra("strings", resourceIds);
        intent.putExtra("title", translate("title_menu"));

        // On paging entries, every book-specific action is disabled.
        if ((itemIndex == 100) || atPreviousPage) {
            intent.putExtra("disableditems", new int[]{
                    516,
                    1,
                    2,
                    517,
                    269
            });
        } else try {
            JSONObject book = books.getJSONObject(itemIndex);
            // A non-null lookup means the book is already stored under the same id, library
            // (default 1) and type 1 that saveCurrentBook uses, so the save item is disabled.
            if (bookStore.isFavorite(book.optString("id", ""), book.optInt("library", 1), 1) != null) {
                intent.putExtra("disableditems", new int[]{
                        2
                });
            }
        } catch (Exception e) {
            // If the lookup fails, saving is disabled as well.
            intent.putExtra("disableditems", new int[]{
                    2
            });
        }

        intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
        startActivityForResultHost(intent, 103);
    }

    @Override
    public void onArgumentsLoaded(Bundle args) {
        // If ensurePermissions returns false, loading stops here.
        if (!ensurePermissions())
            return;

        // Preloaded records are shown without any network request, and the library filter comes
        // from the first record. An empty array makes optJSONObject(0) return null; the resulting
        // exception is caught and the activity closes.
        String bookData = args.getString("jsondata", null);
        if (bookData != null) {
            try {
                books = new JSONArray(bookData);
                libraryFilter = books.optJSONObject(0).optString("library", "");
            } catch (Exception e) {
                finishActivity();
                return;
            }
        } else {
            // Without preloaded data, the filter must come from the "libraryid" argument. If it is
            // missing, the check below closes the activity.
            libraryFilter = args.getString("libraryid", null);
        }
        if (libraryFilter == null) {
            finishActivity();
            return;
        }

        // Parse names from resources
        libraryNames = getResources2().getStringArray(R.array.librariesliststr);

        // Preloaded data needs no query. The library names above are still loaded because both
        // paths use them.
        if (bookData != null)
            return;

        authorFilter = args.getString("bookauthor", "");
        genreFilter = args.getString("bookgenre", "");
        titleFilter = args.getString("booktitle", "");
        descriptionFilter = args.getString("bookdescription", "");
        searchFullText = args.getString("fulltext", "");

        // A limit of 101 is one more than the offset step of 100, so the extra record becomes the
        // next-page entry. Filters are appended only when non-empty.
        catalogUrlBuilder = catalogUrlBuilder
                .appendQueryParameter("libraries", libraryFilter)
                .appendQueryParameter("limit", String.valueOf(101));
        if (authorFilter.length() > 0)
            catalogUrlBuilder = catalogUrlBuilder.appendQueryParameter("author", authorFilter);
        if (genreFilter.length() > 0)
            catalogUrlBuilder = catalogUrlBuilder.appendQueryParameter("genre", genreFilter);
        if (titleFilter.length() > 0)
            catalogUrlBuilder = catalogUrlBuilder.appendQueryParameter("title", titleFilter);
        if (descriptionFilter.length() > 0)
            catalogUrlBuilder = catalogUrlBuilder.appendQueryParameter("description", descriptionFilter);
        if (searchFullText.length() > 0)
            catalogUrlBuilder = catalogUrlBuilder.appendQueryParameter("fulltext", searchFullText);

        // loading is set before the first update so updateItem shows the base loading state, and
        // onPendingAction announces the window.
        loading = true;
        updateItem(0, false);
        onPendingAction(false);

        // The network request runs off the UI thread, and loadBooksRunnable posts its results back
        // through the handler.
        Thread myThread = new Thread(loadBooksRunnable);
        myThread.start();
    }

    @Override
    public void onVolumeLongPress() {
        // Any non-zero state is left to the base class.
        if (state != 0) {
            super.onVolumeLongPress();
            return;
        }

        // A long press on a paging entry loads the adjacent page.
        if ((itemIndex == 100) || atPreviousPage) {
            loadNextPage();
            return;
        }

        // Otherwise a setting decides between opening the context menu and showing details (action
        // 516).
        if (AppContext.instance.settings.isMenuOnSelect())
            onKeyActionS1();
        else
            handleMenuAction(516);
    }

    //=================================== Loading data ===================================

    public Runnable loadBooksRunnable = new Runnable() {
        @Override
        public void run() {
            // fetchPage posts the new books and itemIndex, and the updateItem runnable is posted
            // after it on the same handler, so it runs afterwards and sees the new page. loading
            // is cleared on the worker thread first.
            try {
                fetchPage();
                loading = false;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateItem(0, false);
                    }
                });
            } catch (Exception ex) {
                // The error text includes the exception. If no page was ever loaded, the activity
                // closes; otherwise the previous page stays usable.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNoticeCode(1, "", translate("msg_netconnectionerror") + ex.toString(), -1);
                        loading = false;
                        if (books == null)
                            finishActivity();
                    }
                });
            }
        }
    };

    public void fetchPage() throws Exception {
        // The query is rebuilt without any offset parameter, because loadNextPage appends a new
        // one on each call. Example: the builder holds offset=100 and offset=200 and pageOffset is
        // 200, so the request carries a single offset=200.
        Uri baseUri = catalogUrlBuilder.build();
        Uri.Builder pageUrlBuilder = baseUri.buildUpon().clearQuery();
        for (String name : baseUri.getQueryParameterNames())
            if (!"offset".equals(name))
                for (String value : baseUri.getQueryParameters(name))
                    pageUrlBuilder.appendQueryParameter(name, value);
        URL pageUrl = new URL(pageUrlBuilder.appendQueryParameter("offset", "" + pageOffset).build().toString());

        // Network and JSON parse failures propagate to loadBooksRunnable, which reports them.
        JSONArray page = new JSONArray(AppUtils.fetchUrl(pageUrl));
        // An empty page shows the no-books notice on the handler thread and closes the activity;
        // books is left unchanged.
        if (page.length() == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showNotice(4, "", translate("msg_nobooks"));
                }
            });
            finishActivity();
            return;
        }

        // The page and index are replaced on the handler thread, not on this worker thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                books = page;
                itemIndex = 0;
            }
        });
    }

    public void loadNextPage() {
        // Stepping back subtracts 100 with a floor at 0, and index 100 adds 100. Example:
        // pageOffset 100 on the previous-page entry goes to 0. In any other position the offset is
        // unchanged, so the same page reloads.
        if (atPreviousPage) {
            pageOffset -= 100;
            if (pageOffset < 0)
                pageOffset = 0;
        } else if (itemIndex == 100)
            pageOffset += 100;

        loading = true;
        // This appended offset piles up in the builder, but fetchPage removes all of them and
        // sends only pageOffset.
        catalogUrlBuilder = catalogUrlBuilder.appendQueryParameter("offset", "" + pageOffset);
        // With loading set, this update shows the base loading state until loadBooksRunnable posts
        // the new page.
        updateItem(0, false);
        Thread myThread = new Thread(loadBooksRunnable);
        myThread.start();
    }

    //=================================== Processing actions ===================================
    public void saveCurrentBook() {
        JSONObject book;
        try {
            // getJSONObject throws when the index is out of range or the entry is not an object;
            // the method then returns without saving.
            book = books.getJSONObject(itemIndex);
            if (book == null)
                return;
        } catch (Exception e) {
            return;
        }

        String id = book.optString("id", "");
        int library = book.optInt("library", 1);

        // The whole record is stored as JSON, under the same id, library and type 1 key that
        // onKeyActionS1 checks.
        bookStore.addFavorite(id, library, 1, book.toString());
    }

    public BookSource createTarget(String bookId, String title, JSONObject book) {
        // Prepares a directory named from the book id through toFileName. On failure it shows the
        // saving error and returns null, so the caller queues nothing.
        BookSource bookSource = new SknBookSource(bookId);
        if (!bookSource.prepareDir(toFileName(bookId), 0)) {
            showNotice(1, "", translate("msg_filesavingerror"));
            return null;
        } else {
            return bookSource;
        }
    }

    public void downloadCurrent(String data) {
        JSONObject book;
        try {
            book = books.getJSONObject(itemIndex);
            if (book == null)
                return;
        } catch (Exception e) {
            return;
        }

        // Let the user pick a file type first when a list of them is offered
        String fileTypesList = book.optString("c1", "");
        String library = book.optString("library", "");
        // The picker opens only on the first call (data null), when the c1 list is non-empty and
        // the library is not "8". Its answer comes back through request 102 and
        // onActivityResultHost, which calls this method again with data set.
        if ((data == null) && (fileTypesList.length() > 0) && !"8".equals(library)) {
            String[] fileTypes = fileTypesList.split(";");
            Intent intent = new Intent(getContextHost(), UIUniversalActivity.class);
            intent.putExtra("stringarray", fileTypes);
            intent.putExtra("title", translate("title_choosefile"));
            intent.putExtra("uiclassname", ListDialogActivity.class.getCanonicalName());
            startActivityForResultHost(intent, 102);
            return;
        }

        String id = book.optString("id", "");
        String title = book.optString("title", "");
        // Every branch needs both a library code and an id.
        if ((library.length() == 0) || (id.length() == 0))
            return;

        // Each library code selects a source and prepares a target file or directory. When
        // preparation fails, the saving error is shown and nothing is queued.
        BookSource bookSource = null;
        if ("1".equals(library)) {
            // Code "1": a null result from createTarget leaves bookSource null, so the final
            // checks queue nothing.
            bookSource = createTarget(id, title, book);

        } else if ("2".equals(library)) {
            if (title == null || title.length() == 0)
                return;

            // Code "2": the source is built from the c2 field, and the file is the title with
            // ".txt".
            bookSource = new DkzpSource(book.optString("c2", ""));
            if (!bookSource.prepareFile(toFileName(title + ".txt"), 0)) {
                showNotice(1, "", translate("msg_filesavingerror"));
                return;
            }
        } else if ("3".equals(library)) {
            if (title == null || title.length() == 0)
                return;

            // Code "3": the file is the title with ".zip".
            bookSource = new KddSource(id);
            if (!bookSource.prepareFile(toFileName(title + ".zip"), 0)) {
                showNotice(1, "", translate("msg_filesavingerror"));
                return;
            }
        } else if ("4".equals(library)) {
            if (title == null || title.length() == 0)
                return;

            AppContext.instance.tones.queueSilence(1500.0, 400);

            bookSource = new LibrivoxSource(id);
            if (!bookSource.prepareDir(toFileName(title), 0)) {
                showNotice(1, "", translate("msg_filesavingerror"));
                return;
            }
        } else if ("5".equals(library)) {
            // Code "5" needs picker data with at least two backtick-separated parts. The first
            // part replaces id and the second is the file extension.
            String[] fields = (data == null) ? new String[0] : data.split("`");
            // Are there enough parameters?
            if (fields.length < 2)
                return;
            if (title == null || title.length() == 0)
                return;

            id = fields[0];
            String extension = fields[1];
            if (id == null || id.length() == 0 || extension == null || extension.length() == 0)
                return;

            bookSource = new DigibooksSource(id);
            if (!bookSource.prepareFile(toFileName(title + "." + extension), 0)) {
                showNotice(1, "", translate("msg_filesavingerror"));
                return;
            }
        } else if ("6".equals(library)) {
            // The URL comes from the c2 field
            String url = book.optString("c2", null);
            if (url == null || url.length() < 10)
                return;
            // Extract file name from URL
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            if (fileName == null || fileName.length() < 4)
                return;
            bookSource = new DirectSource(url);
            if (!bookSource.prepareFile(toFileName(fileName), 0)) {
                showNotice(1, "", translate("msg_filesavingerror"));
                return;
            }
        } else if ("7".equals(library)) {
            // Code "7": the characters ? ! / : in the title become "-", and the c2 post id must
            // contain a backtick.
            if (title != null)
                title = title.replaceAll("[?!/:]", "-");
            if (title == null || title.length() == 0)
                return;

            String postId = book.optString("c2", "");
            if ((postId == null) || (postId.length() == 0) || !postId.contains("`"))
                return;

            bookSource = new ZvukovaSource(postId);
            if (!bookSource.prepareDir(toFileName(title), 0)) {
                showNotice(1, "", translate("msg_filesavingerror"));
                return;
            }
        } else if ("8".equals(library)) {
            if (title == null || title.length() == 0)
                return;

            // Code "8": a c2 post id is required. This library never gets the file-type picker.
            String postId = book.optString("c2", "");
            if (postId == null || postId.length() == 0) {
                return;
            }
            bookSource = new OuiBiblioSource(postId);
            if (!bookSource.prepareDir(toFileName(title), 0)) {
                showNotice(1, "", translate("msg_filesavingerror"));
                return;
            }
        }

        // A source that reports it is not ready shows the login-data notice and is not queued.
        // Unknown library codes leave bookSource null and do nothing.
        if ((bookSource != null) && !bookSource.isReady()) {
            showNotice(1, "", translate("msg_logindatarequired"));
            return;
        }
        if (bookSource != null)
            downloadQueue.enqueue(bookSource);
    }

    private static String toFileName(String name) {
        // Both slash kinds become underscores so a title cannot add path levels. Names that are
        // exactly "." or ".." become "_" or "__". Example: "a/b\c" becomes "a_b_c".
        String fileName = name.replace('/', '_').replace('\\', '_');
        if (".".equals(fileName) || "..".equals(fileName))
            fileName = fileName.replace('.', '_');
        return fileName;
    }

    public void shareCurrent() {
        try {
            // optJSONObject returns null for an index out of range, which ends sharing quietly.
            JSONObject book = books.optJSONObject(itemIndex);
            if (book == null)
                return;
            // Built much like the spoken entry but one field per line, with the full description
            // and without the user's note.
            StringBuilder textBuilder = new StringBuilder(2 * 1000);

            textBuilder.append(book.optString("title", ""));
            if (book.has("author")) {
                textBuilder.append(",\n" + translate("msg_author"));
                textBuilder.append(" " + book.optString("author", ""));
            }
            if (book.optString("genre", "").length() > 0) {
                textBuilder.append("\n" + translate("msg_genre") + book.optString("genre", ""));
            }
            if (book.optString("magazinename", "").length() > 0) {
                textBuilder.append("\n" + translate("msg_magazine") + book.optString("magazinename", ""));
            }
            // A non-numeric library field throws here, and the outer catch drops the whole share.
            if ((libraryFilter.length() == 0) || libraryFilter.contains(",")) {
                String library = book.optString("library", "");
                int iLibrary = Integer.valueOf(library);
                textBuilder.append("\n" + translate("msg_source") + ": " + libraryNames[AppUtils.indexOfIdPrefix(libraryNames, iLibrary)].split("`")[1]);
            }
            String description = book.optString("description", "");
            if (description.length() > 0) {
                textBuilder.append("\n" + translate("msg_description") + description);
            }
            if (book.optString("year", "").length() > 0) {
                textBuilder.append("\n" + translate("msg_released") + book.optString("year", ""));
            }
            String uriPrefix = "bookdata://";
            // A MagazineArticlesActivity instance shares with the magazine prefix instead. The
            // link text is the prefix followed by the full record JSON.
            if (this instanceof MagazineArticlesActivity)
                uriPrefix = "magazinedata://";

            SmsActivity.sendText(getContextHost(), textBuilder.toString(), uriPrefix + book.toString());
        } catch (Exception ignored) {}
    }

    public void showDetails(String prefix, String suffix) {
        // No details exist for the paging entries.
        if ((itemIndex == 100) || atPreviousPage)
            return;
        JSONObject book;
        try {
            book = books.getJSONObject(itemIndex);
            if (book == null)
                return;
        } catch (Exception e) {
            return;
        }

        StringBuilder detailsBuilder = new StringBuilder();
        String text;
        // prefix and suffix are placed around the field list when the caller supplies them.
        if (prefix != null)
            detailsBuilder.append(prefix);
        text = book.optString("author", "");
        // Each present field adds a colored label and a colored value ending in <br/>; empty
        // fields are skipped.
        if (text.length() > 0) {
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_author")) + " ");
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, text + "<br/>"));
        }
        text = book.optString("title", "");
        if (text.length() > 0) {
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_title")) + " ");
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, text + "<br/>"));
        }
        text = book.optString("localnote", "");
        if (text.length() > 0) {
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_yournote")) + " ");
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, text + "<br/>"));
        }
        text = book.optString("genre", "");
        if (text.length() > 0) {
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_genre")) + " ");
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, text + "<br/>"));
        }
        text = book.optString("magazinename", "");
        if (text.length() > 0) {
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_magazine")) + " ");
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, text + "<br/>"));
        }
        if ((libraryFilter.length() == 0) || libraryFilter.contains(",")) {
            // The source lookup has its own catch, so a bad library field only leaves out this
            // line.
            try {
                int iLibrary = Integer.valueOf(book.optString("library", ""));
                detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_source")) + ": ");
                detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, libraryNames[AppUtils.indexOfIdPrefix(libraryNames, iLibrary)].split("`")[1] + "<br/>"));
            } catch (Exception ignored) {}
        }
        text = book.optString("reader", "");
        if (text.length() > 0) {
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_reader")) + " ");
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, text + "<br/>"));
        }
        text = book.optString("description", "");
        if (text.length() > 0) {
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_description")) + " ");
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, text + "<br/>"));
        }
        text = book.optString("issuer", "");
        if (text.length() > 0) {
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_issuer")) + " ");
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, text + "<br/>"));
        }
        text = book.optString("year", "");
        if (text.length() > 0) {
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_released")) + " ");
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, text + "<br/>"));
        }
        text = book.optString("language", "");
        if (text.length() > 0) {
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_language")) + " ");
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, text + "<br/>"));
        }
        text = book.optString("size", "");
        if (text.length() > 0) {
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_filesize")) + " ");
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, text + "<br/>"));
        }
        text = book.optString("c1", "");
        if (text.length() > 0) {
            // Each ";"-separated entry contributes its second backtick-separated part, so
            // "x`PDF;y`EPUB" is shown as "PDF, EPUB".
            String[] fileTypes = text.split(";");
            text = "";
            for (int i = 0; i < fileTypes.length; i++) {
                if (text.length() > 0)
                    text += ", ";
                text += fileTypes[i].split("`")[1];
            }
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.labelColor, translate("msg_filetype")) + " ");
            detailsBuilder.append(AppUtils.formatColoredText(KioskActivity.colors.valueColor, text + "<br/>"));
        }
        if (suffix != null)
            detailsBuilder.append(suffix);
        // The finished markup is shown as notice type 12.
        showNotice(12, "", detailsBuilder.toString());
    }

    @Override
    public void onSwipeUpAction() {
        // After the base handling, on pages past the first and in state 0, the cursor moves one
        // item back. At index 0 this enters the previous-page entry.
        super.onSwipeUpAction();
        if (pageOffset > 0 && state == 0)
            updateItem(-1, false);
    }

    @Override
    public void onPendingAction(boolean touch) {
        // The views may not exist yet, and then nothing is announced.
        if (titleView == null || bodyView == null)
            return;
        int attributeFlags = AppContext.instance.settings.getInt("S_10103", 511);
        // The setting bits choose the parts: 4 plays the tone (only once ready), 0x20 adds the
        // window role, 1 the title, 0x80 the item role and 2 the count. The default 511 sets all
        // of them.
        if (ready && (attributeFlags & 4) > 0)
            AppContext.instance.tones.playDefault(20, true);

        AppContext.instance.speech.speak(
                ((attributeFlags & 0x20) > 0 ? translate("role_window") + ": " : "") +
                        ((attributeFlags & 1) > 0 ? titleView.getText().toString() + " " : "") +
                        AppUtils.getShadeMessage() +
                        " " +
                        ((attributeFlags & 0x80) > 0 ? translate("role_item") + ": " : "") +
                        bodyView.getText().toString() +
                        ((attributeFlags & 2) > 0 ? buildCountText() : ""));
    }
}
