// Stand-in for the MaterialSearchView library: a search field, hidden (GONE) while closed, opened by
// its menu item; typing reports each change, the search/Enter key submits the query.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

public class MaterialSearchView extends FrameLayout {
    private final EditText searchText;
    private OnQueryTextListener listener;
    private boolean open;

    public MaterialSearchView(Context context) {
        this(context, null);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setTextColor(Color.BLACK);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(searchText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (open && listener != null) listener.onQueryTextChange(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Enter reaches this twice (key down and up); the query is submitted once.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) submit();
            return true;
        });
        // Opaque, so that the open search covers the toolbar beneath it.
        setBackgroundColor(Color.WHITE);
        setVisibility(GONE);
    }

    /** Voice input needs a speech recognizer, which this host lacks: typing is the only input. */
    public void setVoiceSearch(boolean voiceSearch) {
    }

    public void setCursorDrawable(int drawable) {
        searchText.setTextCursorDrawable(drawable);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(item -> {
            open = true;
            setVisibility(VISIBLE);
            searchText.requestFocus();
            return true;
        });
    }

    /** Whether the search is open. */
    public boolean isSearchOpen() {
        return open;
    }

    /** Closes the search; the text is cleared without a report. */
    public void closeSearch() {
        open = false;
        searchText.setText("");
        setVisibility(GONE);
    }

    /** A listener that returns false leaves the query to the view, which closes. */
    private void submit() {
        if (listener == null || !listener.onQueryTextSubmit(searchText.getText().toString())) closeSearch();
    }

    public interface OnQueryTextListener {
        /** The query was submitted. */
        boolean onQueryTextSubmit(String query);

        /** The text changed. */
        boolean onQueryTextChange(String newText);
    }
}
