/*
 * Renders PDF documents with JasperReports and returns each one as a byte array.
 * loadReceitaForPrint groups prescription rows by tipo de receita, cuts each group into pages and
 * renders one PDF per page. loadAttachments renders one PDF per term from parameters alone. Both
 * methods look up the citizen's name through SQLContext and start from the same base parameters,
 * CIDADAO and today's date. A JRException becomes a T10Exception, so documents already rendered in
 * that call are lost.
 */
package br.gov.bradebex.esus.pec.business.impl.user.receita;

import br.gov.bradebex.esus.enums.TipoReceitaEnum;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbCidadao;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbLocalidade;
import br.gov.bradebex.esus.sql.query.SQLContext;
import br.gov.bradebex.esus.user.receita.filter.ReceitaMedicamentoPageSeletor;
import br.gov.bradebex.esus.user.receita.prescricaoatendimento.ReceitaAttachmentFilter;
import br.gov.bradebex.esus.user.receita.prescricaoatendimento.ReceitaAttachmentPrintDto;
import br.gov.bradebex.esus.user.receita.prescricaoatendimento.ReceitaReportAttachmentRowItem;
import br.gov.bradebex.esus.user.receita.prescricaoatendimento.listing.ReceitaMedicamentoPrescricaoRowItem;
import br.ufsc.bridge.pec.backend.common.util.DateUtils;
import br.ufsc.bridge.pec.backend.report.util.JasperUtils;

import com.google.common.collect.Lists;
import com.obdelix.seriet10.common.business.exceptions.T10Exception;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.sf.jasperreports.engine.JREmptyDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Receituários e termos em PDF (JasperReports), um documento por receituário ou termo.
 */
@Service
public class ReceitaServiceImpl {

	/**
	 * Classpath locations of the layouts; the receipt layout reads rows from a bean collection,
	 * while the term layout gets only parameters.
	 */
	private static final String LAYOUT_RECEITA = "/reports/receita/receita-medicamento.jrxml";
	private static final String LAYOUT_TERMO = "/reports/receita/receita-termo.jrxml";

	@Autowired
	private SQLContext sqlContext;

	/**
	 * One receituário per tipo de receita (in the order the tipos first appear), each holding at
	 * most the selector's page length of medicines.
	 */
	public List<byte[]> loadReceitaForPrint(List<ReceitaMedicamentoPrescricaoRowItem> medicamentos, ReceitaMedicamentoPageSeletor seletor, boolean prescricaoDigital)
			throws T10Exception {
		// The LinkedHashMap keeps each tipo in the order it first appears: rows of types A,
		// SIMPLES, A give A's document first, holding two rows, then SIMPLES.
		Map<TipoReceitaEnum, List<ReceitaMedicamentoPrescricaoRowItem>> porTipo = new LinkedHashMap<>();
		for (ReceitaMedicamentoPrescricaoRowItem medicamento : medicamentos) {
			// A row without a tipo de receita is printed together with the SIMPLES rows.
			TipoReceitaEnum tipo = Objects.requireNonNullElse(medicamento.getReceitaMedicamentoRowItem().getTipoReceita(), TipoReceitaEnum.SIMPLES);
			porTipo.computeIfAbsent(tipo, t -> new ArrayList<>()).add(medicamento);
		}
		String cidadao = this.nomeCidadao(seletor.getCidadaoId());
		List<byte[]> receitas = new ArrayList<>();
		try {
			for (Map.Entry<TipoReceitaEnum, List<ReceitaMedicamentoPrescricaoRowItem>> tipo : porTipo.entrySet()) {
				// Lists.partition cuts the group into consecutive pages of pageLength rows, the
				// last one possibly shorter. For example, 7 rows with pageLength 3 give 3, 3 and 1
				// rows, so three PDFs. Partition rejects a pageLength of zero or less.
				for (List<ReceitaMedicamentoPrescricaoRowItem> pagina : Lists.partition(tipo.getValue(), seletor.getPageLength())) {
					// Each page gets a new map, because TITULO and PRESCRICAO_DIGITAL are added to
					// it.
					Map<String, Object> parametros = this.parametros(cidadao);
					parametros.put("TITULO", tipo.getKey().getDescricao());
					parametros.put("PRESCRICAO_DIGITAL", prescricaoDigital);
					// The true flag makes the layout's fields resolve by their description rather
					// than by the field name.
					receitas.add(JasperUtils.exportPdf(LAYOUT_RECEITA, parametros, new JRBeanCollectionDataSource(pagina, true)));
				}
			}
		} catch (JRException e) {
			throw new T10Exception("Erro ao gerar o receituário.", e);
		}
		return receitas;
	}

	/**
	 * One document per termo, in the order given.
	 */
	public List<byte[]> loadAttachments(ReceitaAttachmentPrintDto printDto, ReceitaAttachmentFilter filter) throws T10Exception {
		String cidadao = this.nomeCidadao(filter.getCidadaoId());
		// With no localidade id, LOCALIDADE is null and no query runs; fetchFirst takes the first
		// matching name, or null when none matches.
		String localidade = filter.getLocalidadeId() == null ? null
				: this.sqlContext.newQuery().select(QTbLocalidade.tbLocalidade.noLocalidade).from(QTbLocalidade.tbLocalidade)
						.where(QTbLocalidade.tbLocalidade.coLocalidade.eq(filter.getLocalidadeId())).fetchFirst();
		List<byte[]> termos = new ArrayList<>();
		try {
			// Terms built with the two-argument constructor leave QUANTIDADE and DURACAO null.
			for (ReceitaReportAttachmentRowItem termo : printDto.getAttachments()) {
				Map<String, Object> parametros = this.parametros(cidadao);
				parametros.put("TITULO", termo.getAttachment().getTitulo());
				parametros.put("PRINCIPIO_ATIVO", termo.getPrincipioAtivo());
				parametros.put("QUANTIDADE", termo.getQuantidade());
				parametros.put("DURACAO", termo.getDuracaoTratamento());
				parametros.put("LOCALIDADE", localidade);
				// JREmptyDataSource supplies a single empty record, so the term is filled from
				// parameters only.
				termos.add(JasperUtils.exportPdf(LAYOUT_TERMO, parametros, new JREmptyDataSource()));
			}
		} catch (JRException e) {
			throw new T10Exception("Erro ao gerar o termo.", e);
		}
		return termos;
	}

	/**
	 * DATA is today's date in the server's default time zone, formatted by DateUtils.
	 */
	private Map<String, Object> parametros(String cidadao) {
		Map<String, Object> parametros = new HashMap<>();
		parametros.put("CIDADAO", cidadao);
		parametros.put("DATA", DateUtils.formatDate(LocalDate.now()));
		return parametros;
	}

	private String nomeCidadao(Long cidadaoId) {
		// A null id yields a null name without a query; fetchOne also returns null when no citizen
		// matches.
		return cidadaoId == null ? null
				: this.sqlContext.newQuery().select(QTbCidadao.tbCidadao.noCidadao).from(QTbCidadao.tbCidadao).where(QTbCidadao.tbCidadao.coSeqCidadao.eq(cidadaoId)).fetchOne();
	}
}
