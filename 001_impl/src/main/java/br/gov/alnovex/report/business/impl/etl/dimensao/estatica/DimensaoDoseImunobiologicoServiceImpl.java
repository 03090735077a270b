/*
 * Connects the shared lookup and paging to tbDimDoseImunobiologico, resolving a code stored in
 * nuIdentificador to coSeqDimDoseImunobiologico.
 */
package br.gov.alnovex.report.business.impl.etl.dimensao.estatica;

import static br.gov.bradebex.esus.persistence.querydslsql.meta.q4.QTbDimDoseImunobiologico.tbDimDoseImunobiologico;

import br.gov.alnovex.report.business.api.etl.dimensao.estatica.DimensaoDoseImunobiologicoService;

import org.springframework.stereotype.Service;

@Service
public class DimensaoDoseImunobiologicoServiceImpl extends AbstractDimensaoEstaticaService implements DimensaoDoseImunobiologicoService {

	/**
	 * Unlike most static dimensions, the description column here is sgDoseImunobiologico, so
	 * search pages show that column's text.
	 */
	public DimensaoDoseImunobiologicoServiceImpl() {
		super(tbDimDoseImunobiologico, tbDimDoseImunobiologico.coSeqDimDoseImunobiologico, tbDimDoseImunobiologico.nuIdentificador, tbDimDoseImunobiologico.sgDoseImunobiologico);
	}
}
