/*
 * Spring service for a static dimension whose table is tbDimCdsTipoOrigem, passed to the base with
 * its sequence key, identifier and description columns. It also adds a lookup that accepts an
 * Integer code.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimCdsTipoOrigem.tbDimCdsTipoOrigem;

import br.gov.alnovex.report.business.api.etl.ETLException;
import br.gov.alnovex.report.business.api.etl.context.ReportEtlContext;
import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoTipoOrigemService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoTipoOrigemServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoTipoOrigemService {

	public DimensaoTipoOrigemServiceImpl() {
		super(tbDimCdsTipoOrigem, tbDimCdsTipoOrigem.coSeqDimCdsTipoOrigem, tbDimCdsTipoOrigem.nuIdentificador, tbDimCdsTipoOrigem.dsCdsTipoOrigem);
	}

	@Override
	public Long lookup(ReportEtlContext reportEtlContext, Integer codigo) throws ETLException {
		// The Integer code is widened to Long and handed to the Long lookup overload, so 3 is
		// looked up as 3L. A null code is passed on as null instead of throwing on unboxing.
		return lookup(reportEtlContext, codigo == null ? null : codigo.longValue());
	}
}
