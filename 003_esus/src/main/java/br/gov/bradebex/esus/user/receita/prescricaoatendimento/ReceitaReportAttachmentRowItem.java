package br.gov.bradebex.esus.user.receita.prescricaoatendimento;

import br.ufsc.bridge.pec.backend.integration.enums.ReceitaAttachment;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Um termo a imprimir: o anexo, o princípio ativo e, quando o anexo os leva, a quantidade e a
 * duração do tratamento.
 */
@Data
@AllArgsConstructor
public class ReceitaReportAttachmentRowItem {

	private ReceitaAttachment attachment;
	private String principioAtivo;
	private Integer quantidade;
	private String duracaoTratamento;

	/**
	 * For anexos without quantity or duration: both stay null and reach the termo as null
	 * parameters.
	 */
	public ReceitaReportAttachmentRowItem(ReceitaAttachment attachment, String principioAtivo) {
		this(attachment, principioAtivo, null, null);
	}
}
