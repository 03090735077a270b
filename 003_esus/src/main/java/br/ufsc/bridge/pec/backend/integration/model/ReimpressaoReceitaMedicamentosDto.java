package br.ufsc.bridge.pec.backend.integration.model;

import br.ufsc.bridge.pec.backend.app.config.security.UserPrincipal;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Pedido de reimpressão de receitas gravadas, pelos ids, com os termos que as acompanham.
 */
@Data
public class ReimpressaoReceitaMedicamentosDto {

	/**
	 * Has no initializer, unlike termos, so it stays null until set.
	 */
	private List<Long> receitasMedicamento;
	// the reprint reads the termos without a null check
	private List<ImpressaoTermosDto> termos = new ArrayList<>();
	private UserPrincipal userPrincipal;
	private String isotretinoinaTretinoinaAcitretinaSub;
}
