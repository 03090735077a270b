/*
 * Lombok @Data generates getters, setters, equals, hashCode and toString over every field.
 */
package br.gov.bradebex.esus.types.material;

import br.gov.bradebex.esus.enums.TipoReceitaEnum;
import br.gov.bradebex.esus.user.UnidadeMedidaDto;
import br.gov.bradebex.esus.user.receita.prescricaoatendimento.detail.FormaFarmaceuticaSelectDto;
import br.ufsc.bridge.pec.backend.integration.enums.ListaMedicamentoEnum;

import lombok.Data;

/**
 * O medicamento de uma linha de prescrição.
 */
@Data
public class MedicamentoDto {

	private Long id;
	private String principioAtivo;
	private String concentracao;
	private FormaFarmaceuticaSelectDto formaFarmaceutica;
	private String codigoCatMat;
	private String codigoRename;
	/**
	 * When not blank, getFornecimento appends it to the text after "de".
	 */
	private String volume;
	private TipoReceitaEnum tipoReceita;
	private ListaMedicamentoEnum categoria;
	/**
	 * When set, getFornecimento takes the unit name from here; otherwise it uses
	 * unidadeFornecimentoDescricao.
	 */
	private UnidadeMedidaDto unidadeFornecimento;
	private String unidadeFornecimentoDescricao;
}
