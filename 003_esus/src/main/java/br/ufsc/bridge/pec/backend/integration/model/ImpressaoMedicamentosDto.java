package br.ufsc.bridge.pec.backend.integration.model;

import br.ufsc.bridge.pec.backend.app.config.security.UserPrincipal;

import java.util.List;

import lombok.Data;

/**
 * Pedido de impressão das prescrições feitas num atendimento, como o cliente as envia.
 */
@Data
public class ImpressaoMedicamentosDto {

	private Long atendimentoId;
	private UserPrincipal userPrincipal;
	/**
	 * Primitive, so false by default. The lists below stay null unless set.
	 */
	private boolean prescricaoDigital;
	private List<MedicamentoToPrintDto> medicamentos;
	private List<ImpressaoTermosDto> termos;
	private Long localidadeId;
	private String isotretinoinaTretinoinaAcitretinaSub;
}
