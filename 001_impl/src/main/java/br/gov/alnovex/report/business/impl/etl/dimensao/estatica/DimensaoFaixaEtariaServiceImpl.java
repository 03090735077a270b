/*
 * Adds an age-band lookup to the shared static dimension on tbDimFaixaEtaria: two dates become an
 * age in whole years, and that age is the code looked up.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimFaixaEtaria.tbDimFaixaEtaria;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoFaixaEtariaService;
import br.gov.braretro.common.utils.date.EsusDataUtil;

import java.util.Date;

import org.springframework.stereotype.Service;

@Service
public class DimensaoFaixaEtariaServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoFaixaEtariaService {

	public DimensaoFaixaEtariaServiceImpl() {
		super(tbDimFaixaEtaria, tbDimFaixaEtaria.coSeqDimFaixaEtaria, tbDimFaixaEtaria.nuIdentificador, tbDimFaixaEtaria.dsFaixaEtaria);
	}

	/**
	 * A idade em anos completos pelas chaves yyyymmdd: (20240301 - 20000302) / 10000 = 23.
	 */
	@Override
	public Long lookup(ReportEtlContext reportEtlContext, Date dataReferencia, Date dataNascimento) throws ETLException {
		// A missing date resolves through the Long overload with null, which becomes the "-" row.
		if (dataReferencia == null || dataNascimento == null) {
			return lookup(reportEtlContext, (Long) null);
		}
		// The age goes through the Long overload as text, so 23 is matched as nu_identificador
		// "23"; a birth date after the reference gives 0 within a year, otherwise a negative code
		// such as "-1".
		return lookup(reportEtlContext, (EsusDataUtil.dateToDimensaoTempo(dataReferencia) - EsusDataUtil.dateToDimensaoTempo(dataNascimento)) / 10000);
	}
}
