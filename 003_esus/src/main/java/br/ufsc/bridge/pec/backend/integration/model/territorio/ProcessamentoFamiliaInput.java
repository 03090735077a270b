package br.ufsc.bridge.pec.backend.integration.model.territorio;

import br.ufsc.bridge.pec.model.territorio.CdsDomicilio;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Uma família de uma ficha domiciliar: o documento do responsável (CPF, ou CNS sem CPF), a equipe
 * e a data da ficha, e os dados da família.
 */
@Getter
@AllArgsConstructor
public class ProcessamentoFamiliaInput {

	/**
	 * One document per family: the CPF when there is one, else the CNS.
	 */
	private final String cpfCnsResponsavel;
	private final Long rendaFamiliar;
	private final String cnes;
	private final String ine;
	private final CdsDomicilio cdsDomicilio;
	private final Date dataFicha;
	private final Date dataNascimentoResponsavel;
	private final Date resideDesde;
	private final String prontuarioFamiliar;
	private final Integer quantidadeFamiliares;
	private final Boolean stMudanca;
	/**
	 * stMudanca and this flag are boxed and may be null.
	 */
	private final Boolean statusInformacaoSuficiente;
}
