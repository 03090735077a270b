package br.gov.braretro.presentation.api.widget.typedcombo;

import br.gov.braretro.presenter.impl.PresenterBeans;

/**
 * Stand-in for the application framework's typed combo base: presenters make their combos with
 * new, and the base fills the combo's injected services from the program's Spring context.
 */
public abstract class AbstractTypedComboPresenter<T> implements TypedComboPresenter<T> {

	protected AbstractTypedComboPresenter() {
		PresenterBeans.autowire(this);
	}
}
