package br.ufsc.bridge.pec.backend.integration.model;

import br.gov.bradebex.esus.enums.UnidadeMedidaTempoDbEnum;
import br.ufsc.bridge.pec.backend.integration.enums.ReceitaAttachment;

import java.time.LocalDate;
import java.util.List;

import lombok.Data;

/**
 * Um termo pedido com a prescrição: o anexo, o medicamento a que se refere e, na reimpressão, a
 * receita e os códigos CATMAT a que se liga.
 */
@Data
public class ImpressaoTermosDto {

	private ReceitaAttachment termo;
	private String principioAtivo;
	/**
	 * Boxed, so an absent quantidade or duration stays null instead of zero.
	 */
	private Integer quantidade;
	private Integer duracaoTratamento;
	private UnidadeMedidaTempoDbEnum unidadeMedidaDuracao;
	private LocalDate dataInicioTratamento;
	private String idMedicamentoReferencia;
	private List<String> codigosCatmatRelacionados;
	private Long receitaId;
}
