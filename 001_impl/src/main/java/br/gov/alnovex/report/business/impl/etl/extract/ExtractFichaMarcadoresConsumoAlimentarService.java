/*
 * Loads one food-consumption markers form. The request path converts the request and calls the
 * overload. The overload writes the generic form row through
 * FatoCabecalhoFichaServiceImpl.loadFichas, then passes the returned header DTO, together with the
 * full transport, to FatoMarcadoresConsumoAlimentarServiceImpl, which reads the markers from it.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl.CabecalhoFichaDTO;
import br.gov.alnovex.report.business.impl.etl.fato.consumoalimentar.FatoMarcadoresConsumoAlimentarServiceImpl;
import br.gov.bradebex.esus.cds.transport.dto.consumoalimentar.FichaConsumoAlimentarTransport;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Ficha de marcadores de consumo alimentar (FMCA): a linha de tb_fat_fichas e a de
 * tb_fat_marca_consumo_alimnt.
 */
@Component
public class ExtractFichaMarcadoresConsumoAlimentarService extends AbstractSetpExtractStarter {

	/**
	 * Converts the request into a FichaConsumoAlimentarTransport for the request path.
	 */
	@Inject
	private TransportProcessorImpl cdsProcessor;

	/**
	 * Writes the generic form row and returns the header DTO that the markers load receives.
	 */
	@Inject
	private FatoCabecalhoFichaServiceImpl fatoCabecalhoFichaService;

	@Inject
	private FatoMarcadoresConsumoAlimentarServiceImpl fatoMarcadoresConsumoAlimentarService;

	@Override
	public TipoDadoTranspEnum tipoDadoTransp() {
		// ExtractDadoTranspService collects this id, so pending control rows of this type are left
		// for this extractor instead of being marked processed.
		return TipoDadoTranspEnum.CDS_FICHA_CONSUMO_ALIMENTAR;
	}

	@Override
	public void extract(ReportEtlContext reportEtlContext, TransportProcessorRequestDto request)
			throws TransportValidationException, Thrift2DtoConversionException, ETLException, TransportVersionNotSupportedException {
		// The cast expects a consumption form; any other transport type throws ClassCastException
		// here, before any load.
		FichaConsumoAlimentarTransport transport = (FichaConsumoAlimentarTransport) cdsProcessor.processTransportMigrated(request);
		extract(reportEtlContext, transport, TipoDadoTranspEnum.CDS_FICHA_CONSUMO_ALIMENTAR.getId(), request.getTpOrigemDadoTransp(),
				request.getUuidDadoTransp());
	}

	public void extract(ReportEtlContext reportEtlContext, FichaConsumoAlimentarTransport transport, Long tipoFicha, Long tipoOrigemDadoTransp,
			String uuidDadoTransp) throws ETLException {
		// The header is loaded first and its result is passed on, so the markers row is built from
		// the same header values as the form row.
		CabecalhoFichaDTO cabecalho = fatoCabecalhoFichaService.loadFichas(reportEtlContext, "FMCA", transport.getHeaderTransport(),
				transport.getUuidFicha(), transport.getTpCdsOrigem(), tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp);
		fatoMarcadoresConsumoAlimentarService.load(reportEtlContext, cabecalho, transport);
	}
}
