package br.gov.bradebex.esus.cds.common.api.enums.common;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Procedimentos com código próprio da atenção básica (AB) e o código SIGTAP equivalente do
 * Ministério da Saúde; um registro pode trazer qualquer um dos dois.
 */
public enum ProcedimentoDbEnum {

	HEMOGLOBINA_GLICADA("ABEX008", "0202010503"),
	EXAME_DO_PE_DIABETICO("ABPG022", "0301100292");

	private final String codigo;
	private final String codigoMS;

	ProcedimentoDbEnum(String codigo, String codigoMS) {
		this.codigo = codigo;
		this.codigoMS = codigoMS;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getCodigoMS() {
		return codigoMS;
	}

	/**
	 * Os códigos dados mais os seus equivalentes (AB para SIGTAP e SIGTAP para AB).
	 */
	public static Set<String> getCodigosComEquivalentesAb(Collection<String> codigos) {
		// Starts from a copy, so the caller's collection is never changed and every given code
		// stays in the result.
		Set<String> result = new HashSet<>(codigos);
		for (ProcedimentoDbEnum procedimento : values()) {
			// Either code of a pair pulls in both: {"0202010503"} gives {"0202010503", "ABEX008"}.
			if (codigos.contains(procedimento.codigo) || codigos.contains(procedimento.codigoMS)) {
				result.add(procedimento.codigo);
				result.add(procedimento.codigoMS);
			}
		}
		return result;
	}

	/**
	 * O código SIGTAP do procedimento; um código sem equivalente é devolvido como veio.
	 */
	public static String getCodigoSigtap(String coProced) {
		for (ProcedimentoDbEnum procedimento : values()) {
			// Only AB codes are translated; a SIGTAP code, an unknown code or null is returned as
			// is.
			if (procedimento.codigo.equals(coProced)) {
				return procedimento.codigoMS;
			}
		}
		return coProced;
	}
}
