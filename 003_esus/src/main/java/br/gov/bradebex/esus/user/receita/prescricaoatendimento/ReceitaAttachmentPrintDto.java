/*
 * loadAttachments renders one PDF per item, in list order.
 */
package br.gov.bradebex.esus.user.receita.prescricaoatendimento;

import java.util.List;

import lombok.Data;

@Data
public class ReceitaAttachmentPrintDto {

	private List<ReceitaReportAttachmentRowItem> attachments;
}
