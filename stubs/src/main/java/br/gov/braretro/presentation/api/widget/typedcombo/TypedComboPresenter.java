package br.gov.braretro.presentation.api.widget.typedcombo;

import com.obdelix.seriet10.common.types.PageDTO;

/**
 * Stand-in for the application framework's typed combo: the presenter of a combo box whose
 * options are objects of type T, listed page by page for the text the user types.
 */
public interface TypedComboPresenter<T> {

	PageDTO<T> loadPage(String query, int pageIndex, int pageLength);
}
