/*
 * Carries one medication to print as the client sends it. Lombok @Data generates getters, setters,
 * equals, hashCode and toString. Every field is a reference type, so any of them can be null.
 * Durations pair an Integer count with a UnidadeMedidaTempoDbEnum unit.
 */
package br.ufsc.bridge.pec.backend.integration.model;

import br.gov.bradebex.esus.enums.TipoReceitaEnum;
import br.gov.bradebex.esus.enums.UnidadeMedidaTempoDbEnum;
import br.ufsc.bridge.pec.backend.integration.enums.ListaMedicamentoEnum;

import java.time.LocalDate;

import lombok.Data;

/**
 * Um medicamento a imprimir, como o cliente o envia (ainda não gravado).
 */
@Data
public class MedicamentoToPrintDto {

	private Long medicamentoId;
	private String principioAtivo;
	private String concentracao;
	private Long formaFarmaceutica;
	private String codigoCatMat;
	private String codigoRename;
	private String volume;
	/**
	 * Special control list of the medication; ListaMedicamentoEnum.Companion.getById maps a list
	 * id to it.
	 */
	private ListaMedicamentoEnum categoria;
	private TipoReceitaEnum tipoReceita;
	private Boolean usoContinuo;
	private String posologia;
	private String viaAdministracao;
	private LocalDate dataInicio;
	private LocalDate dataConclusao;
	private UnidadeMedidaTempoDbEnum unidadeMedidaDuracao;
	private UnidadeMedidaTempoDbEnum periodoTratamento;
	private Integer duracaoTratamento;
	private Integer quantidade;
	private Long unidadeFornecimento;
	private String unidadeFornecimentoDescricao;
	private String recomendacoesFormatted;
	private DisponibilidadeStatusHorus disponibilidadeStatusHorus;

	@Data
	public static class DisponibilidadeStatusHorus {

		private Long id;
	}
}
