package br.ufsc.bridge.pec.backend.common.condicaosaude;

import java.util.HashSet;
import java.util.Set;

final class CidUtil {

	private CidUtil() {
	}

	/**
	 * As categorias dadas e as suas subcategorias (E10, E100 ... E109).
	 */
	static Set<String> comSubcategorias(String... categorias) {
		// Each category adds itself and ten one-digit subcategories, so "E10" gives 11 codes. The
		// returned set is immutable.
		Set<String> cids = new HashSet<>();
		for (String categoria : categorias) {
			cids.add(categoria);
			for (int i = 0; i <= 9; i++) {
				cids.add(categoria + i);
			}
		}
		return Set.copyOf(cids);
	}
}
