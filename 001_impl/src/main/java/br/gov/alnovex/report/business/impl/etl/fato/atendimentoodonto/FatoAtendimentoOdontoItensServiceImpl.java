/*
 * Turns the items of a dental attendance into fact rows in four item tables. Each method builds a
 * record with FatoAtendimentoServiceImpl.novoItem from the table's ItemColunas and the saved
 * AtendimentoGravado, sets the item's dimension keys, and queues it with insertBatch. The
 * attendance row has to be loaded first, because item rows take their shared columns from its
 * handle. Procedure rows also carry a caller-supplied CBO and a quantity. The other three kinds
 * store one dimension key each. No state is kept between calls, and each call queues one row.
 */
package br.gov.alnovex.report.business.impl.etl.fato.atendimentoodonto;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoEncaminham.tbFatAtendOdontoEncaminham;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoExames.tbFatAtendOdontoExames;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoMedicament.tbFatAtendOdontoMedicament;
import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtendOdontoProced.tbFatAtendOdontoProced;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCatMatService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCboService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEspecialidadeService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProcedimentosService;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl.AtendimentoGravado;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoAtendimentoServiceImpl.ItemColunas;
import br.gov.bradebex.esus.cds.transport.dto.atendimentoodontologico.ProcedimentoQuantidadeTransport;
import br.gov.bradebex.esus.sql.q4.util.Record;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Os itens de um atendimento odontológico: procedimentos realizados (com a quantidade),
 * medicamentos, encaminhamentos e exames, uma linha por item.
 */
@Component
public class FatoAtendimentoOdontoItensServiceImpl {

	/**
	 * Column map in ItemColunas order. Like the individual procedure table, it uses nuCns where
	 * the other three dental item tables use nuCnsCidadao.
	 */
	private static final ItemColunas PROCEDIMENTO = new ItemColunas(tbFatAtendOdontoProced, tbFatAtendOdontoProced.coSeqFatAtendOdontoProced,
			tbFatAtendOdontoProced.coFatAtdOdnt, tbFatAtendOdontoProced.coFatCidadaoPec, tbFatAtendOdontoProced.nuCns, tbFatAtendOdontoProced.nuCpfCidadao,
			tbFatAtendOdontoProced.nuUuidFicha, tbFatAtendOdontoProced.nuUuidDadoTransp, tbFatAtendOdontoProced.nuAtendimento,
			tbFatAtendOdontoProced.coDimTempo);

	private static final ItemColunas MEDICAMENTO = new ItemColunas(tbFatAtendOdontoMedicament, tbFatAtendOdontoMedicament.coSeqFatAtdOdoMedicam,
			tbFatAtendOdontoMedicament.coFatAtdOdnt, tbFatAtendOdontoMedicament.coFatCidadaoPec, tbFatAtendOdontoMedicament.nuCnsCidadao,
			tbFatAtendOdontoMedicament.nuCpfCidadao, tbFatAtendOdontoMedicament.nuUuidFicha, tbFatAtendOdontoMedicament.nuUuidDadoTransp,
			tbFatAtendOdontoMedicament.nuAtendimento, tbFatAtendOdontoMedicament.coDimTempo);

	private static final ItemColunas ENCAMINHAMENTO = new ItemColunas(tbFatAtendOdontoEncaminham, tbFatAtendOdontoEncaminham.coSeqFatAtdOdoEncaminham,
			tbFatAtendOdontoEncaminham.coFatAtdOdnt, tbFatAtendOdontoEncaminham.coFatCidadaoPec, tbFatAtendOdontoEncaminham.nuCnsCidadao,
			tbFatAtendOdontoEncaminham.nuCpfCidadao, tbFatAtendOdontoEncaminham.nuUuidFicha, tbFatAtendOdontoEncaminham.nuUuidDadoTransp,
			tbFatAtendOdontoEncaminham.nuAtendimento, tbFatAtendOdontoEncaminham.coDimTempo);

	private static final ItemColunas EXAME = new ItemColunas(tbFatAtendOdontoExames, tbFatAtendOdontoExames.coSeqFatAtdOdoExames,
			tbFatAtendOdontoExames.coFatAtdOdnt, tbFatAtendOdontoExames.coFatCidadaoPec, tbFatAtendOdontoExames.nuCnsCidadao,
			tbFatAtendOdontoExames.nuCpfCidadao, tbFatAtendOdontoExames.nuUuidFicha, tbFatAtendOdontoExames.nuUuidDadoTransp,
			tbFatAtendOdontoExames.nuAtendimento, tbFatAtendOdontoExames.coDimTempo);

	@Inject
	private FatoAtendimentoServiceImpl fatoAtendimentoService;

	@Inject
	private DimensaoProcedimentosService dimensaoProcedimentosService;

	/**
	 * Only the procedure rows use the CBO dimension. No other item row here sets a CBO column.
	 */
	@Inject
	private DimensaoCboService dimensaoCboService;

	@Inject
	private DimensaoCatMatService dimensaoCatMatService;

	@Inject
	private DimensaoEspecialidadeService dimensaoEspecialidadeService;

	/**
	 * Um procedimento realizado, com a quantidade e o CBO de quem o realizou (o da lotação
	 * principal).
	 */
	public void loadProcedimento(ReportEtlContext reportEtlContext, AtendimentoGravado atendimento, String cboProfissional,
			ProcedimentoQuantidadeTransport procedimento) throws ETLException {
		Record record = fatoAtendimentoService.novoItem(PROCEDIMENTO, atendimento);
		// The CBO is a caller argument rather than a value taken from AtendimentoGravado. The
		// caller decides whose CBO is stored in coDimCbo1.
		record.set(tbFatAtendOdontoProced.coDimCbo1, dimensaoCboService.lookupOrInsert(reportEtlContext, cboProfissional));
		// Both lookups run before insertBatch. If either one throws ETLException, nothing is
		// queued for this procedure.
		record.set(tbFatAtendOdontoProced.coDimProcedimento, dimensaoProcedimentosService.lookupOrInsert(reportEtlContext, procedimento.getCoMsProcedimento()));
		// The quantity is copied as given. For example, a procedure done three times gives one row
		// with qtProcedimentos 3, not three rows.
		record.set(tbFatAtendOdontoProced.qtProcedimentos, procedimento.getQuantidade());
		reportEtlContext.insertBatch(record);
	}

	public void loadMedicamento(ReportEtlContext reportEtlContext, AtendimentoGravado atendimento, String catmat) throws ETLException {
		Record record = fatoAtendimentoService.novoItem(MEDICAMENTO, atendimento);
		// Medication rows are keyed only by the CATMAT code.
		record.set(tbFatAtendOdontoMedicament.coDimCatmat, dimensaoCatMatService.lookupOrInsert(reportEtlContext, catmat));
		reportEtlContext.insertBatch(record);
	}

	public void loadEncaminhamento(ReportEtlContext reportEtlContext, AtendimentoGravado atendimento, String especialidade) throws ETLException {
		Record record = fatoAtendimentoService.novoItem(ENCAMINHAMENTO, atendimento);
		// Referrals are keyed only by specialty, through the dynamic specialty dimension.
		record.set(tbFatAtendOdontoEncaminham.coDimEspecialidade, dimensaoEspecialidadeService.lookupOrInsert(reportEtlContext, especialidade));
		reportEtlContext.insertBatch(record);
	}

	public void loadExame(ReportEtlContext reportEtlContext, AtendimentoGravado atendimento, String codigo) throws ETLException {
		Record record = fatoAtendimentoService.novoItem(EXAME, atendimento);
		// Dental exams store only a procedure key. Unlike the individual exam rows, no dates or
		// result values are recorded.
		record.set(tbFatAtendOdontoExames.coDimProcedimento, dimensaoProcedimentosService.lookupOrInsert(reportEtlContext, codigo));
		reportEtlContext.insertBatch(record);
	}
}
