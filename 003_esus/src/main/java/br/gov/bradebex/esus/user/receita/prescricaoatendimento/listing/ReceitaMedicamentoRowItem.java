/*
 * Summary nested in each printed row; loadReceitaForPrint groups a row whose tipoReceita is null
 * with the SIMPLES rows.
 */
package br.gov.bradebex.esus.user.receita.prescricaoatendimento.listing;

import br.gov.bradebex.esus.enums.TipoReceitaEnum;
import br.gov.bradebex.esus.enums.UnidadeMedidaTempoDbEnum;

import java.util.Date;

import lombok.Data;

@Data
public class ReceitaMedicamentoRowItem {

	private String nomeMedicamento;
	private String posologia;
	private Date dataInicio;
	private Date dataConclusao;
	private UnidadeMedidaTempoDbEnum unidadeMedidaTempo;
	private TipoReceitaEnum tipoReceita;
}
