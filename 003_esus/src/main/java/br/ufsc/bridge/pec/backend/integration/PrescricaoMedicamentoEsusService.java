package br.ufsc.bridge.pec.backend.integration;

import br.ufsc.bridge.pec.backend.integration.model.ImpressaoMedicamentosDto;
import br.ufsc.bridge.pec.backend.integration.model.ReimpressaoReceitaMedicamentosDto;

import java.util.List;

/**
 * Impressão das prescrições de medicamentos de um atendimento, com os termos que as acompanham,
 * em PDF.
 */
public interface PrescricaoMedicamentoEsusService {

	/**
	 * Works from unsaved medicines sent by the client; the reprint methods start from saved
	 * receitas by id.
	 */
	byte[] imprimirMedicamentos(ImpressaoMedicamentosDto dto);

	byte[] reimprimirMedicamentos(ReimpressaoReceitaMedicamentosDto input);

	List<byte[]> gerarRelatorioReimpressao(ReimpressaoReceitaMedicamentosDto dto);
}
