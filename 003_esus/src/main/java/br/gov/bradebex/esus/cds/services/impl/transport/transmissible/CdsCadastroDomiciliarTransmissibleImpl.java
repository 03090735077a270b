/*
 * Ties the generic ficha transmissible to the household registration fichas and adds a lookup of a
 * single ficha by uuid.
 */
package br.gov.bradebex.esus.cds.services.impl.transport.transmissible;

import static br.gov.bradebex.esus.model.cds.cadastrodomiciliar.q4.QCdsCadastroDomiciliar.cdsCadastroDomiciliar;

import br.gov.bradebex.esus.model.cds.cadastrodomiciliar.CdsCadastroDomiciliar;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.transport.transmissible.TransmissibleDto;

import org.springframework.stereotype.Service;

@Service
public class CdsCadastroDomiciliarTransmissibleImpl extends CdsFichaTransmissible<CdsCadastroDomiciliar> {

	public CdsCadastroDomiciliarTransmissibleImpl() {
		// Passes the entity path together with its CdsFicha super path, so the base class can
		// filter this table on the shared uuid and status columns.
		super(cdsCadastroDomiciliar, cdsCadastroDomiciliar._super);
	}

	@Override
	public TipoDadoTranspEnum getTipoDadoTransp() {
		return TipoDadoTranspEnum.CDS_CADASTRO_DOMICILIAR;
	}

	/**
	 * A ficha domiciliar de uuid dado, se ainda não enviada; senão nulo.
	 */
	public TransmissibleDto loadNotEnviado(String uuid) {
		// A null result covers both a ficha that was already sent and an unknown uuid.
		return loadNaoEnviadas(cdsCadastroDomiciliar.uuid.eq(uuid)).stream().findFirst().orElse(null);
	}
}
