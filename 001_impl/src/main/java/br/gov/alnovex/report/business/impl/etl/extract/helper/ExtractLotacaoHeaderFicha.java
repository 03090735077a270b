/*
 * Reads the professional, CBO, team and unit from a form header into a LotacaoFicha. A
 * multi-lotação header gives a principal and a shared-care lotação through one shared helper,
 * while a single-lotação header is read directly.
 */
package br.gov.alnovex.report.business.impl.etl.extract.helper;

import br.gov.bradebex.esus.cds.transport.dto.common.LotacaoHeaderTransport;
import br.gov.bradebex.esus.cds.transport.dto.common.UnicaLotacaoHeaderTransport;
import br.gov.bradebex.esus.cds.transport.dto.common.VariasLotacoesHeaderTransport;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A lotação (profissional, CBO, equipe, unidade) do cabeçalho de uma ficha. Nunca devolve null:
 * sem lotação, os campos ficam null.
 */
public final class ExtractLotacaoHeaderFicha {

	private ExtractLotacaoHeaderFicha() {
	}

	public static LotacaoFicha extract(VariasLotacoesHeaderTransport header) {
		return lotacao(header.getLotacaoFormPrincipal());
	}

	public static LotacaoFicha extractCompartilhado(VariasLotacoesHeaderTransport header) {
		return lotacao(header.getLotacaoFormAtendimentoCompartilhado());
	}

	/**
	 * Reads the header's own fields directly, with no empty fallback in between.
	 */
	public static LotacaoFicha extract(UnicaLotacaoHeaderTransport header) {
		return new LotacaoFicha(header.getProfissionalCNS(), header.getCboCodigo_2002(), header.getIne(), header.getCnes());
	}

	private static LotacaoFicha lotacao(LotacaoHeaderTransport lotacao) {
		if (lotacao == null) {
			return new LotacaoFicha();
		}
		return new LotacaoFicha(lotacao.getProfissionalCNS(), lotacao.getCboCodigo_2002(), lotacao.getIne(), lotacao.getCnes());
	}

	/**
	 * Constructor argument order is CNS, CBO, INE, CNES, matching the field order; swapping two
	 * arguments would silently mix the values.
	 */
	@Getter
	@Setter
	@NoArgsConstructor
	@AllArgsConstructor
	public static class LotacaoFicha {

		private String cnsProfissional;

		private String cboProfissional;

		private String ine;

		private String cnes;
	}
}
