package br.gov.bradebex.esus.user.receita.prescricaoatendimento;

import lombok.Data;

/**
 * De quem, de que atendimento profissional e de que localidade são os termos impressos.
 */
@Data
public class ReceitaAttachmentFilter {

	private Long atendimentoProfissionalId;
	private Long cidadaoId;
	/**
	 * A null value passes a null LOCALIDADE to the termo without running a query.
	 */
	private Long localidadeId;
}
