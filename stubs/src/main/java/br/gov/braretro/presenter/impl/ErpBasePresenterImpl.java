package br.gov.braretro.presenter.impl;

import br.gov.bradebex.accesscontrol.AccessControl;
import br.gov.braretro.common.enums.accesscontrol.Action;
import br.ufsc.bridge.pec.backend.app.config.security.UserPrincipal;
import br.ufsc.bridge.pec.backend.common.recursos.Resource;

import com.obdelix.seriet10.passiveview.Application;
import com.obdelix.seriet10.passiveview.WebFlowURL;

/**
 * Stand-in for the application framework's presenter base. The framework makes the presenter
 * with new for a path of the signed-in session (app is kept before the subclass's fields are
 * initialised, which read the session's user), then opens it on its view through initialize:
 * injection of its services, the access check of its resource (through the program's access
 * control), the view parameters, the view, afterInitialize. The view calls the presenter's public
 * methods afterwards; release ends it.
 */
public abstract class ErpBasePresenterImpl<V, P extends BasePath, VP> {

	protected final Application app;
	protected final P path;
	protected V view;

	public ErpBasePresenterImpl(Application app, P path) {
		this.app = app;
		this.path = path;
	}

	/**
	 * Opens the presenter on the view and returns the view parameters the view is built from.
	 * A user whose access does not grant the presenter's resource gets a SecurityException.
	 */
	public VP initialize(V view) throws Exception {
		PresenterBeans.autowire(this);
		Resource resource = getResource();
		if (resource != null && !AccessControl.canAccess((UserPrincipal) app.getSubject(), resource, Action.ACCESS)) {
			throw new SecurityException("Acesso negado a " + resource);
		}
		VP viewParameters = getViewParameters();
		this.view = view;
		afterInitialize();
		return viewParameters;
	}

	protected abstract VP getViewParameters() throws Exception;

	/**
	 * Runs once the view is bound; nothing to do by default.
	 */
	protected void afterInitialize() throws Exception {
	}

	/**
	 * The resource the user's access must grant to open the presenter; null for none.
	 */
	protected Resource getResource() throws Exception {
		return null;
	}

	/**
	 * Ends the presenter; the base holds nothing to free.
	 */
	public void release() {
	}

	/**
	 * Reads the presenter's state from the URL. The stand-in's URLs carry no parameters: nothing
	 * is read and the presenter opens.
	 */
	public boolean applyParameters(WebFlowURL url, boolean initialization) throws Exception {
		return true;
	}

	/**
	 * Writes the presenter's state into the URL; the stand-in's URLs carry none.
	 */
	public void publishParameters(WebFlowURL url) {
	}

	/**
	 * Shows the way to the page; the stand-in has no breadcrumb.
	 */
	protected void updateBreadCrumb(WebFlowURL url) {
	}
}
