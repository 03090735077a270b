package br.gov.alnovex.report.business.impl.etl;

import java.util.Collections;
import java.util.Map;

/**
 * De-para dos procedimentos SIGTAP para os códigos da atenção básica, com o nome agrupado de cada
 * um. A tabela do de-para não está neste repositório: até ela chegar, nenhum código tem de-para.
 */
public final class RelatorioProcedimentosMapping {

	/**
	 * Built eagerly; the private constructor makes this the only instance.
	 */
	private static final RelatorioProcedimentosMapping INSTANCE = new RelatorioProcedimentosMapping();

	/**
	 * Always empty, so findByCodigo returns null for every code, null included, and
	 * procedimentosAll yields no codes.
	 */
	private final Map<String, RelatorioProcedimento> procedimentos = Collections.emptyMap();

	private RelatorioProcedimentosMapping() {
	}

	public static RelatorioProcedimentosMapping getInstance() {
		return INSTANCE;
	}

	/**
	 * O de-para do código SIGTAP, ou null.
	 */
	public RelatorioProcedimento findByCodigo(String codigo) {
		return procedimentos.get(codigo);
	}

	/**
	 * Todos os códigos com de-para.
	 */
	public Iterable<String> procedimentosAll() {
		return procedimentos.keySet();
	}

	/**
	 * O código da atenção básica de um procedimento e o nome agrupado.
	 */
	public static class RelatorioProcedimento {

		private String codigo;
		private String descricao;

		public String getCodigo() {
			return codigo;
		}

		public String getDescricao() {
			return descricao;
		}
	}
}
