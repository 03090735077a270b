package br.ufsc.bridge.pec.backend.integration.model.territorio;

import br.ufsc.bridge.pec.model.territorio.CdsDomicilio;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * As famílias de uma ficha domiciliar aplicada a um imóvel: se a ficha é a mais nova do imóvel, a
 * equipe da ficha (CNES, INE) e a que o imóvel tinha antes dela.
 */
@Getter
@AllArgsConstructor
public class ProcessamentoFamiliaImovelInput {

	private final boolean maisNovo;
	private final CdsDomicilio cdsDomicilio;
	private final String cnes;
	private final String ine;
	/**
	 * The team before this ficha, so comparing it with cnes and ine shows a team change.
	 */
	private final String cnesAntigo;
	private final String ineAntigo;
	private final Collection<ProcessamentoFamiliaInput> processamentoFamiliaInputs;
}
