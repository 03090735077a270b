/*
 * Builds the whole territory report in one read-only transaction. load derives the list of month
 * ends from the form once and passes that same list to each of the five panel queries, so every
 * panel covers the same months with the same keys. Each panel runs its own queries and returns its
 * own row list. This class only gathers those lists into the composite DTO.
 */
package br.gov.alnovex.report.business.impl.consolidado.cadastro;

import br.gov.alnovex.report.common.api.relatorios.cadastroconsolidado.RelatorioConsolidadoForm;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import lombok.Getter;
import lombok.Setter;

/**
 * Os quadros do relatório de situação do território, mês a mês, no período e lugar do formulário.
 */
@Component
public class QueryRelatorioCadastroIndividual {

	@Inject
	private QueryRelatorioCadastroIndividualResumoCadastro resumoCadastro;

	@Inject
	private QueryRelatorioCadastroIndividualDomicilios domicilios;

	@Inject
	private QueryRelatorioCadastroIndividualPessoasDeficiencia pessoasDeficiencia;

	@Inject
	private QueryRelatorioCadastroIndividualSituacaoRua situacaoRua;

	@Inject
	private QueryRelatorioCadastroIndividualUsuarioSituacaoSocioDemografica usuarioSituacaoSocioDemografica;

	@Transactional(readOnly = true)
	public DTO load(RelatorioConsolidadoForm form) {
		// Computed once so that all panels share identical month keys. For example, 01/2024 to
		// 03/2024 gives 20240131, 20240229 and 20240331. If the end comes before the start, the
		// list is empty and each panel receives no months.
		List<Long> meses = QueryRelatorioCadastroIndividualBase.meses(form);
		DTO dto = new DTO();
		dto.setResumoCadastro(resumoCadastro.load(form, meses));
		dto.setDomicilios(domicilios.load(form, meses));
		dto.setPessoasDeficiencia(pessoasDeficiencia.load(form, meses));
		dto.setSituacaoRua(situacaoRua.load(form, meses));
		dto.setUsuarioSituacaoSocioDemografica(usuarioSituacaoSocioDemografica.load(form, meses));
		return dto;
	}

	@Getter
	@Setter
	public static class DTO {

		private List<QueryRelatorioCadastroIndividualResumoCadastro.DTO> resumoCadastro;
		private List<QueryRelatorioCadastroIndividualDomicilios.DTO> domicilios;
		private List<QueryRelatorioCadastroIndividualPessoasDeficiencia.DTO> pessoasDeficiencia;
		private List<QueryRelatorioCadastroIndividualSituacaoRua.DTO> situacaoRua;
		private List<QueryRelatorioCadastroIndividualUsuarioSituacaoSocioDemografica.DTO> usuarioSituacaoSocioDemografica;
	}
}
