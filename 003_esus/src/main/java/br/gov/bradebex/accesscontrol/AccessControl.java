package br.gov.bradebex.accesscontrol;

import br.gov.braretro.common.enums.accesscontrol.Action;
import br.ufsc.bridge.pec.backend.app.config.security.UserPrincipal;
import br.ufsc.bridge.pec.backend.common.recursos.Resource;

/**
 * What the signed-in user may do: the resources the profile of the user's current access grants.
 */
public final class AccessControl {

	/**
	 * Holds only static checks, so it is never instantiated.
	 */
	private AccessControl() {
	}

	/**
	 * True when the user's access grants the resource itself (a grant of a node does not grant its
	 * children); ACCESS is the only action the profiles grant.
	 */
	public static boolean canAccess(UserPrincipal user, Resource resource, Action action) {
		// A plain membership test on the resources of the user's current access; the resource
		// hierarchy is not walked.
		return user.getAcesso().getRecursos().contains(resource);
	}
}
