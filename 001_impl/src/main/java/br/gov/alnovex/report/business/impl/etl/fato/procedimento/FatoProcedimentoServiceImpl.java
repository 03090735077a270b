/*
 * Loads the procedure ficha facts into three tables. load writes the ficha row with seven
 * consolidated totals and returns its generated key. The caller must run load first, then pass
 * that key, together with the attendance's position, to loadAtendimento for each attendance and to
 * loadProcedimento for each procedure of that attendance. All three rows start from the same
 * header through novaLinha, and both child rows also resolve the citizen with setCidadao.
 */
package br.gov.alnovex.report.business.impl.etl.fato.procedimento;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProcedimentosService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTurnoService;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl.CabecalhoFichaDTO;
import br.gov.bradebex.esus.cds.transport.dto.procedimento.FichaProcedimentoChildTransport;
import br.gov.bradebex.esus.cds.transport.dto.procedimento.FichaProcedimentoMasterTransport;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProcedAtend;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProcedAtendProced;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatProcedimento;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper;

import java.sql.Timestamp;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Os fatos da ficha de procedimentos: tb_fat_procedimento (a ficha, com os procedimentos
 * consolidados), tb_fat_proced_atend (um atendimento) e tb_fat_proced_atend_proced (um
 * procedimento de um atendimento). Atendimento e procedimento se ligam pela chave da ficha
 * (co_fat_procedimento) e pela posição do atendimento nela (nu_atendimento).
 */
@Component
public class FatoProcedimentoServiceImpl {

	@Inject
	private FatoCabecalhoFichaServiceImpl fatoCabecalhoFichaService;

	@Inject
	private DimensaoTurnoService dimensaoTurnoService;

	@Inject
	private DimensaoProcedimentosService dimensaoProcedimentosService;

	/**
	 * Devolve a chave da linha, co_fat_procedimento dos atendimentos e procedimentos da ficha.
	 */
	public Long load(ReportEtlContext reportEtlContext, CabecalhoFichaDTO cabecalho, FichaProcedimentoMasterTransport ficha) throws ETLException {
		QTbFatProcedimento table = QTbFatProcedimento.tbFatProcedimento;
		// The totals below are copied from the ficha as they come, with no conversion.
		Record record = fatoCabecalhoFichaService.novaLinha(reportEtlContext, table.coSeqFatProcedimento, cabecalho);
		record.set(table.nrProcConsddPressaoArteria, ficha.getTotalPressaoArterial());
		record.set(table.nrProcConsddTemperatura, ficha.getTotalTemperatura());
		record.set(table.nrProcConsddCurativoSimple, ficha.getTotalCurativoSimples());
		record.set(table.nrProcConsddMateExameLabo, ficha.getTotalMaterialExameLaboratorial());
		record.set(table.nrProcConsddGlicemiaCapila, ficha.getTotalGlicemiaCapilar());
		record.set(table.nrProcConsddMedicaoAltura, ficha.getTotalMedicaoAltura());
		record.set(table.nrProcConsddMedicaoPeso, ficha.getTotalMedicaoPeso());
		reportEtlContext.insertBatch(record);
		// novaLinha put the key into the record, so reading it back here gives the value the child
		// rows must store in co_fat_procedimento.
		return record.get(table.coSeqFatProcedimento);
	}

	/**
	 * Writes one attendance row. The row is tied to its ficha by coFatProcedimento, which is the
	 * value returned by load, and to its place in the ficha by atendimento.
	 */
	public void loadAtendimento(ReportEtlContext reportEtlContext, CabecalhoFichaDTO cabecalho, Long coFatProcedimento, Integer atendimento,
			FichaProcedimentoChildTransport child) throws ETLException {
		QTbFatProcedAtend table = QTbFatProcedAtend.tbFatProcedAtend;
		Record record = fatoCabecalhoFichaService.novaLinha(reportEtlContext, table.coSeqFatProcedAtend, cabecalho);
		fatoCabecalhoFichaService.setCidadao(reportEtlContext, record, table.coFatCidadaoPec, table.nuCns, table.nuCpfCidadao,
				child.getCnsCidadao(), child.getCpfCidadao());
		record.set(table.coFatProcedimento, coFatProcedimento);
		// The pair of ficha key and attendance number identifies the attendance. For example, the
		// third attendance of ficha key 10 is stored as (10, 3) here, and each of its procedures
		// must get the same pair in loadProcedimento.
		record.set(table.nuAtendimento, atendimento);
		record.set(table.coDimTurno, dimensaoTurnoService.lookup(reportEtlContext, child.getTurno()));
		// The Date is converted to a Timestamp through getTime, which keeps the milliseconds. A
		// null date stays null.
		record.set(table.dtFinalAtendimento, child.getDataFinalAtendimento() != null ? new Timestamp(child.getDataFinalAtendimento().getTime()) : null);
		record.set(table.nuPeso, child.getPesoAcompanhamentoNutricional());
		record.set(table.nuAltura, child.getAlturaAcompanhamentoNutricional());
		// Both blood pressure values are narrowed with shortValue to fit the column type. A null
		// value stays null.
		record.set(table.nuPressaoSistolica, child.getPressaoSistolica() != null ? child.getPressaoSistolica().shortValue() : null);
		record.set(table.nuPressaoDiastolica, child.getPressaoDiastolica() != null ? child.getPressaoDiastolica().shortValue() : null);
		record.set(table.stEscutaInicial, QueryDslSqlHelper.booleanExpression(child.getStEscutaInicial()));
		reportEtlContext.insertBatch(record);
	}

	/**
	 * Writes one row per procedure code of an attendance. The citizen is resolved again from the
	 * same child, so each procedure row carries it on its own.
	 */
	public void loadProcedimento(ReportEtlContext reportEtlContext, CabecalhoFichaDTO cabecalho, Long coFatProcedimento, Integer atendimento,
			FichaProcedimentoChildTransport child, String procedimento) throws ETLException {
		QTbFatProcedAtendProced table = QTbFatProcedAtendProced.tbFatProcedAtendProced;
		Record record = fatoCabecalhoFichaService.novaLinha(reportEtlContext, table.coSeqFatProcedAtendProced, cabecalho);
		fatoCabecalhoFichaService.setCidadao(reportEtlContext, record, table.coFatCidadaoPec, table.nuCns, table.nuCpfCidadao,
				child.getCnsCidadao(), child.getCpfCidadao());
		record.set(table.coFatProcedimento, coFatProcedimento);
		record.set(table.nuAtendimento, atendimento);
		// The procedure code becomes a dimension key through lookupOrInsert.
		record.set(table.coDimProcedimento, dimensaoProcedimentosService.lookupOrInsert(reportEtlContext, procedimento));
		reportEtlContext.insertBatch(record);
	}
}
