/*
 * Ties the generic ficha transmissible to the individual registration fichas and adds a batch
 * lookup by uuids.
 */
package br.gov.bradebex.esus.cds.services.impl.transport.transmissible;

import static br.gov.bradebex.esus.model.cds.cadastroindividual.q4.QCdsCadastroIndividual.cdsCadastroIndividual;

import br.gov.bradebex.esus.model.cds.cadastroindividual.CdsCadastroIndividual;
import br.gov.bradebex.esus.transport.model.res.enums.TipoDadoTranspEnum;
import br.gov.bradebex.esus.transport.transmissible.TransmissibleDto;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class CdsCadastroIndividualTransmissibleImpl extends CdsFichaTransmissible<CdsCadastroIndividual> {

	public CdsCadastroIndividualTransmissibleImpl() {
		// Uses the same pairing of entity path and CdsFicha super path that the base constructor
		// requires.
		super(cdsCadastroIndividual, cdsCadastroIndividual._super);
	}

	@Override
	public TipoDadoTranspEnum getTipoDadoTransp() {
		return TipoDadoTranspEnum.CDS_CADASTRO_INDIVIDUAL;
	}

	/**
	 * As fichas individuais ainda não enviadas entre as de uuids dados.
	 */
	public List<TransmissibleDto> loadTransmissiblesByUuids(List<String> uuids) {
		// Uuids of fichas that were already sent or do not exist are dropped, so the result can be
		// shorter than the input. The query sets no order.
		return loadNaoEnviadas(cdsCadastroIndividual.uuid.in(uuids));
	}
}
