/*
 * Builds the single main fact row of a collective-activity sheet and returns its key. load draws
 * the key from the sequence first and resolves every raw code in the DTO to a dimension key. It
 * then copies counts and free text, folds the four code lists into filter columns, queues the row
 * on the context batch and hands back the key. The key comes from the sequence and not from the
 * insert, so the caller can pass it to the participant and professional row loaders of the same
 * sheet.
 */
package br.gov.alnovex.report.business.impl.etl.fato.atividadecoletiva;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoCboService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEquipeService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoInepService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoMunicipioService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProcedimentosService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoProfissionalService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoTempoService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoUnidadeSaudeService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoAtividadeService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoFichaService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemDadoTranspService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTurnoService;
import br.gov.alnovex.report.business.impl.etl.context.EtlSequenceManager;
import br.gov.alnovex.report.business.impl.etl.extract.helper.ETLHelper;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatAtividadeColetiva;
import br.gov.bradebex.esus.sql.q4.TableColumnSequences;
import br.gov.bradebex.esus.sql.q4.util.Record;
import br.gov.bradebex.esus.sql.query.QueryDslSqlHelper;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import lombok.Getter;
import lombok.Setter;

/**
 * A linha de tb_fat_atividade_coletiva de uma ficha de atividade coletiva; sua chave liga as
 * linhas de detalhe, participantes e profissionais.
 */
@Component
public class FatoAtividadeColetivaServiceImpl {

	@Inject
	private EtlSequenceManager etlSequenceManager;

	@Inject
	private DimensaoProcedimentosService dimensaoProcedimentosService;

	@Inject
	private DimensaoTipoFichaService dimensaoTipoFichaService;

	@Inject
	private DimensaoTipoOrigemDadoTranspService dimensaoTipoOrigemDadoTranspService;

	/**
	 * Typed as DimensaoTipoOrigemService and used only for coDimCdsTipoOrigem.
	 */
	@Inject
	private DimensaoTipoOrigemService dimensaoCdsTipoOrigemService;

	@Inject
	private DimensaoUnidadeSaudeService dimensaoUnidadeSaudeService;

	@Inject
	private DimensaoEquipeService dimensaoEquipeService;

	@Inject
	private DimensaoCboService dimensaoCboService;

	@Inject
	private DimensaoProfissionalService dimensaoProfissionalService;

	@Inject
	private DimensaoTempoService dimensaoTempoService;

	@Inject
	private DimensaoTurnoService dimensaoTurnoService;

	@Inject
	private DimensaoMunicipioService dimensaoMunicipioService;

	@Inject
	private DimensaoTipoAtividadeService dimensaoTipoAtividadeService;

	@Inject
	private DimensaoInepService dimensaoInepService;

	/**
	 * Enfileira a linha e devolve sua chave.
	 */
	public Long load(ReportEtlContext reportEtlContext, FatoAtividadeColetivaServiceDTO dto) throws ETLException {
		QTbFatAtividadeColetiva table = QTbFatAtividadeColetiva.tbFatAtividadeColetiva;
		Record record = new Record(table);
		// Kept in a local because it is both written into the record and returned. Taking it from
		// the sequence is what lets load return it without reading anything back from the
		// database.
		Long coSeqFatAtividadeColetiva = etlSequenceManager.sequenceNextValue(TableColumnSequences.sequenceOfColumn(table.coSeqFatAtividadeColetiva));
		record.set(table.coSeqFatAtividadeColetiva, coSeqFatAtividadeColetiva);
		record.set(table.nuUuidFicha, dto.getUuidFicha());
		record.set(table.nuUuidDadoTransp, dto.getUuidDadoTransp());
		// One procedure code per sheet. A null codigoProcedimento is passed straight to
		// lookupOrInsert.
		record.set(table.coDimProcedimento, dimensaoProcedimentosService.lookupOrInsert(reportEtlContext, dto.getCodigoProcedimento()));
		record.set(table.coDimTipoFicha, dimensaoTipoFichaService.lookup(reportEtlContext, dto.getTipoFicha()));
		record.set(table.coDimTipoOrigemDadoTransp, dimensaoTipoOrigemDadoTranspService.lookup(reportEtlContext, dto.getTipoOrigemDadoTransp()));
		record.set(table.coDimCdsTipoOrigem, dimensaoCdsTipoOrigemService.lookup(reportEtlContext, dto.getCdsTipoOrigem()));
		record.set(table.coDimUnidadeSaude, dimensaoUnidadeSaudeService.lookupOrInsert(reportEtlContext, dto.getCnes()));
		// The same unit service is called a second time, now with the health-academy CNES, giving
		// an independent key for coDimUnidadeSaudeAcademia.
		record.set(table.coDimUnidadeSaudeAcademia, dimensaoUnidadeSaudeService.lookupOrInsert(reportEtlContext, dto.getCnesAcademiaSaude()));
		record.set(table.coDimEquipe, dimensaoEquipeService.lookupOrInsert(reportEtlContext, dto.getIne()));
		record.set(table.coDimCbo, dimensaoCboService.lookupOrInsert(reportEtlContext, dto.getCodigoCbo()));
		record.set(table.coDimProfissional, dimensaoProfissionalService.lookupOrInsert(reportEtlContext, dto.getCnsProfissional()));
		record.set(table.coDimTempo, dimensaoTempoService.lookup(reportEtlContext, dto.getData()));
		record.set(table.coDimTurno, dimensaoTurnoService.lookup(reportEtlContext, dto.getTurno()));
		record.set(table.coDimMunicipio, dimensaoMunicipioService.lookupOrInsert(reportEtlContext, dto.getCodigoIbge()));
		// Activity type uses lookup like the other static dimensions, while INEP on the next line
		// uses lookupOrInsert.
		record.set(table.coDimTipoAtividade, dimensaoTipoAtividadeService.lookup(reportEtlContext, dto.getTipoAtividade()));
		record.set(table.coDimInep, dimensaoInepService.lookupOrInsert(reportEtlContext, dto.getNumeroInep()));
		// The count declared on the sheet and the count of participants actually listed are stored
		// side by side. Nothing here compares them, so a sheet declaring 30 with 12 listed stores
		// 30 and 12.
		record.set(table.nuParticipantes, dto.getNumeroParticipantes());
		record.set(table.nuParticipantesRegistrados, dto.getNumeroParticipantesRegistrados());
		record.set(table.nuAvaliacoesAlteradas, dto.getNumeroAvaliacoesAlteradas());
		// The two PSE flags go through QueryDslSqlHelper.booleanExpression before being stored,
		// instead of being set as Boolean directly.
		record.set(table.stPseEducacao, QueryDslSqlHelper.booleanExpression(dto.getPseEducacao()));
		record.set(table.stPseSaude, QueryDslSqlHelper.booleanExpression(dto.getPseSaude()));
		// ETLHelper.dsFilterJoin folds each code list into one value of its ds_filtro column. The
		// four lists therefore become four column values on this single row, not child rows.
		record.set(table.dsFiltroTemaReuniao, ETLHelper.dsFilterJoin(dto.getTemasParaReuniao()));
		record.set(table.dsFiltroTemaSaude, ETLHelper.dsFilterJoin(dto.getTemasParaSaude()));
		record.set(table.dsFiltroPublicoAlvo, ETLHelper.dsFilterJoin(dto.getPublicoAlvo()));
		record.set(table.dsFiltroPraticaSaude, ETLHelper.dsFilterJoin(dto.getPraticasEmSaude()));
		// Stored verbatim, with no dimension lookup.
		record.set(table.dsOutraLocalidade, dto.getOutraLocalidade());
		// Queued last. If any earlier lookup throws, no row is queued and no key is returned.
		reportEtlContext.insertBatch(record);
		return coSeqFatAtividadeColetiva;
	}

	/**
	 * Raw input for one sheet. load reads every field, and the four list fields feed the filter
	 * columns.
	 */
	@Getter
	@Setter
	public static class FatoAtividadeColetivaServiceDTO {

		private Long tipoFicha;

		private Long tipoOrigemDadoTransp;

		private Integer cdsTipoOrigem;

		private String cnes;

		/**
		 * CNES of the health academy, resolved through the same unit dimension as cnes.
		 */
		private String cnesAcademiaSaude;

		private String ine;

		private String codigoCbo;

		private String cnsProfissional;

		private Date data;

		private Long turno;

		private String uuidFicha;

		private String uuidDadoTransp;

		private String codigoIbge;

		private Long tipoAtividade;

		/**
		 * Raw INEP code, which load turns into a key with lookupOrInsert.
		 */
		private String numeroInep;

		/** Quantidade declarada na ficha. */
		private Integer numeroParticipantes;

		/** Quantidade de participantes listados. */
		private Integer numeroParticipantesRegistrados;

		/**
		 * Stored as is in nuAvaliacoesAlteradas.
		 */
		private Integer numeroAvaliacoesAlteradas;

		private Boolean pseEducacao;

		private Boolean pseSaude;

		/**
		 * Code lists passed whole to ETLHelper.dsFilterJoin. A null or empty list goes to it
		 * unchanged.
		 */
		private List<Long> temasParaReuniao;

		private List<Long> temasParaSaude;

		private List<Long> publicoAlvo;

		private List<Long> praticasEmSaude;

		private String codigoProcedimento;

		private String outraLocalidade;
	}
}
