/*
 * Loads one zika/microcephaly complementary form. The request path converts the request and
 * delegates. The overload writes the generic form row through
 * FatoCabecalhoFichaServiceImpl.loadFichas, then hands the returned header DTO and the whole
 * transport to FatoComplementarServiceImpl, which reads the answers itself.
 */
package br.gov.alnovex.report.business.impl.etl.extract;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl;
import br.gov.alnovex.report.business.impl.etl.fato.common.FatoCabecalhoFichaServiceImpl.CabecalhoFichaDTO;
import br.gov.alnovex.report.business.impl.etl.fato.complementar.FatoComplementarServiceImpl;
import br.gov.bradebex.esus.cds.transport.dto.complementarzikamicrocefalia.FichaComplementarZikaMicrocefaliaTransport;
import br.gov.bradebex.esus.transport.exception.Thrift2DtoConversionException;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.util.transport.TransportProcessorImpl;
import br.gov.bradebex.esus.util.transport.TransportProcessorRequestDto;
import br.gov.bradebex.esus.util.transport.TransportValidationException;
import br.gov.bradebex.esus.util.transport.TransportVersionNotSupportedException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Ficha complementar zika/microcefalia (FC): a linha de tb_fat_fichas e a de tb_fat_complementar.
 */
@Component
public class ExtractFichaComplementarService extends AbstractSetpExtractStarter {

	/**
	 * Converts the request into its typed transport; only the request path uses it.
	 */
	@Inject
	private TransportProcessorImpl cdsProcessor;

	/**
	 * Writes the generic form row and returns the CabecalhoFichaDTO that the complementary load
	 * reuses.
	 */
	@Inject
	private FatoCabecalhoFichaServiceImpl fatoCabecalhoFichaService;

	@Inject
	private FatoComplementarServiceImpl fatoComplementarService;

	@Override
	public TipoDadoTranspEnum tipoDadoTransp() {
		// ExtractDadoTranspService collects this id, which keeps pending rows of this type from
		// being marked processed by that catch-all step.
		return TipoDadoTranspEnum.CDS_FICHA_ZIKA;
	}

	@Override
	public void extract(ReportEtlContext reportEtlContext, TransportProcessorRequestDto request)
			throws TransportValidationException, Thrift2DtoConversionException, ETLException, TransportVersionNotSupportedException {
		// The cast assumes a zika form; another transport type fails here with ClassCastException
		// before any row is written.
		FichaComplementarZikaMicrocefaliaTransport transport = (FichaComplementarZikaMicrocefaliaTransport) cdsProcessor.processTransportMigrated(request);
		extract(reportEtlContext, transport, TipoDadoTranspEnum.CDS_FICHA_ZIKA.getId(), request.getTpOrigemDadoTransp(), request.getUuidDadoTransp());
	}

	public void extract(ReportEtlContext reportEtlContext, FichaComplementarZikaMicrocefaliaTransport transport, Long tipoFicha,
			Long tipoOrigemDadoTransp, String uuidDadoTransp) throws ETLException {
		// The form row must be written first, because the fact load takes the returned header
		// rather than reading the transport header again.
		CabecalhoFichaDTO cabecalho = fatoCabecalhoFichaService.loadFichas(reportEtlContext, "FC", transport.getHeaderTransport(),
				transport.getUuidFicha(), transport.getTpCdsOrigem(), tipoFicha, tipoOrigemDadoTransp, uuidDadoTransp);
		fatoComplementarService.load(reportEtlContext, cabecalho, transport);
	}
}
