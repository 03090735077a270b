/*
 * Turns the items of an individual attendance into fact rows in five item tables. Each load method
 * takes the AtendimentoGravado returned when the attendance row was queued, asks
 * FatoAtendimentoServiceImpl.novoItem for a record built from the table's ItemColunas and that
 * handle, sets the item's own dimension key (and, for exam results, the result values), and queues
 * the record with insertBatch. The attendance row therefore has to be loaded first, since item
 * rows take their shared columns from its handle. The methods keep no state between calls, and
 * each call queues exactly one row.
 */
package br.gov.alnovex.report.business.impl.etl.fato.atendimentoindividual;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndEncaminhamentos.tbFatAtdIndEncaminhamentos;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndExames.tbFatAtdIndExames;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndMedicamentos.tbFatAtdIndMedicamentos;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtdIndProcedimentos.tbFatAtdIndProcedimentos;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatSolicitacaoOci.tbFatSolicitacaoOci;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCatMatService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEspecialidadeService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProcedimentosService;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl.AtendimentoGravado;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl.ItemColunas;
import br.gov.bradebex.esus.cds.transport.dto.atendimentoindividual.ResultadoExameTransport;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Os itens de um atendimento individual: exames solicitados e avaliados, exames com resultado,
 * medicamentos, encaminhamentos e solicitações de OCI, uma linha por item.
 */
@Component
public class FatoAtendimentoIndividualItensServiceImpl {

	/**
	 * Column map for the procedure table, in the order the ItemColunas constructor takes them:
	 * table, own sequence key, link to the attendance row, citizen, CNS, CPF, ficha UUID,
	 * transport UUID, attendance number and time key. Here the CNS column is nuCns, while the
	 * other item tables use nuCnsCidadao.
	 */
	private static final ItemColunas PROCEDIMENTO = new ItemColunas(tbFatAtdIndProcedimentos, tbFatAtdIndProcedimentos.coSeqFatAtendIndProced,
			tbFatAtdIndProcedimentos.coFatAtdInd, tbFatAtdIndProcedimentos.coFatCidadaoPec, tbFatAtdIndProcedimentos.nuCns,
			tbFatAtdIndProcedimentos.nuCpfCidadao, tbFatAtdIndProcedimentos.nuUuidFicha, tbFatAtdIndProcedimentos.nuUuidDadoTransp,
			tbFatAtdIndProcedimentos.nuAtendimento, tbFatAtdIndProcedimentos.coDimTempo);

	/**
	 * Same layout for the exam-result table, with only the column names changed. A new item table
	 * needs one more constant like these, with its columns in this same order.
	 */
	private static final ItemColunas EXAME = new ItemColunas(tbFatAtdIndExames, tbFatAtdIndExames.coSeqFatAtdIndExames, tbFatAtdIndExames.coFatAtdInd,
			tbFatAtdIndExames.coFatCidadaoPec, tbFatAtdIndExames.nuCnsCidadao, tbFatAtdIndExames.nuCpfCidadao, tbFatAtdIndExames.nuUuidFicha,
			tbFatAtdIndExames.nuUuidDadoTransp, tbFatAtdIndExames.nuAtendimento, tbFatAtdIndExames.coDimTempo);

	private static final ItemColunas MEDICAMENTO = new ItemColunas(tbFatAtdIndMedicamentos, tbFatAtdIndMedicamentos.coSeqFatAtdIndMedicam,
			tbFatAtdIndMedicamentos.coFatAtdInd, tbFatAtdIndMedicamentos.coFatCidadaoPec, tbFatAtdIndMedicamentos.nuCnsCidadao,
			tbFatAtdIndMedicamentos.nuCpfCidadao, tbFatAtdIndMedicamentos.nuUuidFicha, tbFatAtdIndMedicamentos.nuUuidDadoTransp,
			tbFatAtdIndMedicamentos.nuAtendimento, tbFatAtdIndMedicamentos.coDimTempo);

	private static final ItemColunas ENCAMINHAMENTO = new ItemColunas(tbFatAtdIndEncaminhamentos, tbFatAtdIndEncaminhamentos.coSeqFatAtdIndEncaminham,
			tbFatAtdIndEncaminhamentos.coFatAtdInd, tbFatAtdIndEncaminhamentos.coFatCidadaoPec, tbFatAtdIndEncaminhamentos.nuCnsCidadao,
			tbFatAtdIndEncaminhamentos.nuCpfCidadao, tbFatAtdIndEncaminhamentos.nuUuidFicha, tbFatAtdIndEncaminhamentos.nuUuidDadoTransp,
			tbFatAtdIndEncaminhamentos.nuAtendimento, tbFatAtdIndEncaminhamentos.coDimTempo);

	/** A solicitação de OCI não guarda a chave do atendimento. */
	private static final ItemColunas SOLICITACAO_OCI = new ItemColunas(tbFatSolicitacaoOci, tbFatSolicitacaoOci.coSeqFatOci, null,
			tbFatSolicitacaoOci.coFatCidadaoPec, tbFatSolicitacaoOci.nuCnsCidadao, tbFatSolicitacaoOci.nuCpfCidadao, tbFatSolicitacaoOci.nuUuidFicha,
			tbFatSolicitacaoOci.nuUuidDadoTransp, tbFatSolicitacaoOci.nuAtendimento, tbFatSolicitacaoOci.coDimTempo);

	/**
	 * Builds every item record here from a column map and the saved attendance handle.
	 */
	@Inject
	private FatoAtendimentoServiceImpl fatoAtendimentoService;

	/**
	 * Resolves codes for the procedure, exam-result and OCI rows. The call is lookupOrInsert, as
	 * for the other dynamic dimensions used here.
	 */
	@Inject
	private DimensaoProcedimentosService dimensaoProcedimentosService;

	@Inject
	private DimensaoCatMatService dimensaoCatMatService;

	@Inject
	private DimensaoEspecialidadeService dimensaoEspecialidadeService;

	/**
	 * Um exame solicitado ou avaliado: o código vai para a coluna do procedimento solicitado ou
	 * para a do avaliado.
	 */
	public void loadProcedimento(ReportEtlContext reportEtlContext, AtendimentoGravado atendimento, String codigo, boolean avaliado)
			throws ETLException {
		// A new record is created on each call, so an exam that is both requested and evaluated
		// takes two calls and yields two rows.
		Record record = fatoAtendimentoService.novoItem(PROCEDIMENTO, atendimento);
		// Only one of the two procedure columns is set. For example, avaliado=false puts the
		// code's key in coDimProcedimentoSolicitado and leaves coDimProcedimentoAvaliado unset on
		// this record. The lookup runs inside set, before insertBatch, so if it throws
		// ETLException nothing is queued.
		record.set(avaliado ? tbFatAtdIndProcedimentos.coDimProcedimentoAvaliado : tbFatAtdIndProcedimentos.coDimProcedimentoSolicitado,
				dimensaoProcedimentosService.lookupOrInsert(reportEtlContext, codigo));
		reportEtlContext.insertBatch(record);
	}

	public void loadExame(ReportEtlContext reportEtlContext, AtendimentoGravado atendimento, ResultadoExameTransport exame) throws ETLException {
		Record record = fatoAtendimentoService.novoItem(EXAME, atendimento);
		// The exam code resolves through the same procedure dimension as requested and evaluated
		// procedures.
		record.set(tbFatAtdIndExames.coDimProcedimento, dimensaoProcedimentosService.lookupOrInsert(reportEtlContext, exame.getCodigoExame()));
		// The helper converts each java.util.Date from the transport to java.sql.Date. The
		// request, completion and result dates go to separate columns.
		record.set(tbFatAtdIndExames.dtSolicitacao, QueryDslSqlHelper.utilDateToSqlDate(exame.getDataSolicitacao()));
		record.set(tbFatAtdIndExames.dtRealizacao, QueryDslSqlHelper.utilDateToSqlDate(exame.getDataRealizacao()));
		record.set(tbFatAtdIndExames.dtResultado, QueryDslSqlHelper.utilDateToSqlDate(exame.getDataResultado()));
		// Value, weeks, days and result date are written as received, with no check of which of
		// them the exam kind fills.
		record.set(tbFatAtdIndExames.nuResultadoValor, exame.getValor());
		record.set(tbFatAtdIndExames.nuResultadoSemana, exame.getSemanas());
		record.set(tbFatAtdIndExames.nuResultadoDia, exame.getDias());
		record.set(tbFatAtdIndExames.dtResultadoData, QueryDslSqlHelper.utilDateToSqlDate(exame.getData()));
		reportEtlContext.insertBatch(record);
	}

	public void loadMedicamento(ReportEtlContext reportEtlContext, AtendimentoGravado atendimento, String catmat) throws ETLException {
		Record record = fatoAtendimentoService.novoItem(MEDICAMENTO, atendimento);
		// Medication rows are keyed only by the CATMAT code.
		record.set(tbFatAtdIndMedicamentos.coDimCatmat, dimensaoCatMatService.lookupOrInsert(reportEtlContext, catmat));
		reportEtlContext.insertBatch(record);
	}

	public void loadEncaminhamento(ReportEtlContext reportEtlContext, AtendimentoGravado atendimento, String especialidade) throws ETLException {
		Record record = fatoAtendimentoService.novoItem(ENCAMINHAMENTO, atendimento);
		record.set(tbFatAtdIndEncaminhamentos.coDimEspecialidade, dimensaoEspecialidadeService.lookupOrInsert(reportEtlContext, especialidade));
		reportEtlContext.insertBatch(record);
	}

	public void loadSolicitacaoOci(ReportEtlContext reportEtlContext, AtendimentoGravado atendimento, String codigo) throws ETLException {
		Record record = fatoAtendimentoService.novoItem(SOLICITACAO_OCI, atendimento);
		// Uses the same procedure dimension as the exam methods.
		record.set(tbFatSolicitacaoOci.coDimProcedimento, dimensaoProcedimentosService.lookupOrInsert(reportEtlContext, codigo));
		reportEtlContext.insertBatch(record);
	}
}
