/*
 * Writes one tb_fat_fichas row for each loaded ficha, taken from a flat FatoFichasDTO that the
 * caller fills. The key comes straight from the sequence manager, not from the header service the
 * other fact loaders use. The two UUIDs are copied, and each coded field becomes a dimension key
 * through its own dimension service. The row is then queued with insertBatch.
 */
package br.gov.alnovex.report.business.impl.etl.fato.fichas;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoEquipeService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoMunicipioService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoTempoService;
import br.gov.alnovex.report.business.api.etl.dimensao.dinamica.DimensaoUnidadeSaudeService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoFichaService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemDadoTranspService;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemService;
import br.gov.alnovex.report.business.impl.etl.context.EtlSequenceManager;
import br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbFatFichas;
import br.gov.bradebex.esus.sql.q4.TableColumnSequences;
import br.gov.bradebex.esus.sql.q4.util.Record;

import java.util.Date;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

import lombok.Getter;
import lombok.Setter;

/**
 * Uma linha de tb_fat_fichas por ficha carregada, qualquer que seja o tipo.
 */
@Component
public class FatoFichasServiceImpl {

	@Inject
	private EtlSequenceManager etlSequenceManager;

	@Inject
	private DimensaoTipoFichaService dimensaoTipoFichaService;

	@Inject
	private DimensaoTipoOrigemDadoTranspService dimensaoTipoOrigemDadoTranspService;

	@Inject
	private DimensaoTipoOrigemService dimensaoCdsTipoOrigemService;

	@Inject
	private DimensaoTempoService dimensaoTempoService;

	@Inject
	private DimensaoMunicipioService dimensaoMunicipioService;

	@Inject
	private DimensaoUnidadeSaudeService dimensaoUnidadeSaudeService;

	@Inject
	private DimensaoEquipeService dimensaoEquipeService;

	public void load(ReportEtlContext reportEtlContext, FatoFichasDTO dto) throws ETLException {
		QTbFatFichas table = QTbFatFichas.tbFatFichas;
		Record record = new Record(table);
		// TableColumnSequences finds the sequence bound to coSeqFatFichas, and etlSequenceManager
		// hands out its next value as the row key.
		record.set(table.coSeqFatFichas, etlSequenceManager.sequenceNextValue(TableColumnSequences.sequenceOfColumn(table.coSeqFatFichas)));
		record.set(table.nuUuidFicha, dto.getUuidFicha());
		record.set(table.nuUuidDadoTransp, dto.getUuidDadoTransp());
		// Record type, transport origin and CDS origin come from the estatica dimension services
		// and use lookup. The municipality, unit and team below use lookupOrInsert instead.
		record.set(table.coDimTipoFicha, dimensaoTipoFichaService.lookup(reportEtlContext, dto.getTipoFicha()));
		record.set(table.coDimTipoOrigemDadoTransp, dimensaoTipoOrigemDadoTranspService.lookup(reportEtlContext, dto.getTipoOrigemDadoTransp()));
		record.set(table.coDimCdsTipoOrigem, dimensaoCdsTipoOrigemService.lookup(reportEtlContext, dto.getCdsTipoOrigem()));
		// The ficha date is turned into the time dimension key with lookup.
		record.set(table.coDimTempo, dimensaoTempoService.lookup(reportEtlContext, dto.getData()));
		// The IBGE municipality code, the CNES and the INE each go through lookupOrInsert on their
		// own dynamic dimension.
		record.set(table.coDimMunicipio, dimensaoMunicipioService.lookupOrInsert(reportEtlContext, dto.getCodigoIbgeMunicipio()));
		record.set(table.coDimUnidadeSaude, dimensaoUnidadeSaudeService.lookupOrInsert(reportEtlContext, dto.getCnes()));
		record.set(table.coDimEquipe, dimensaoEquipeService.lookupOrInsert(reportEtlContext, dto.getIne()));
		reportEtlContext.insertBatch(record);
	}

	/**
	 * A mutable field bag with Lombok getters and setters. The caller fills it, and load reads
	 * each field exactly once.
	 */
	@Getter
	@Setter
	public static class FatoFichasDTO {

		private String codigoIbgeMunicipio;

		private String cnes;

		private String ine;

		private Long tipoFicha;

		private Long tipoOrigemDadoTransp;

		private Integer cdsTipoOrigem;

		private String uuidFicha;

		private String uuidDadoTransp;

		private Date data;
	}
}
