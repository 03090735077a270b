/*
 * Serves one CDS ficha subtype to a transport. loadNaoEnviadas selects the uuids of unsent fichas
 * that match a subclass filter, loadDadoSerializado returns the stored bytes of one ficha, and
 * marcarEnviada changes its status, which keeps it out of later unsent loads.
 */
package br.gov.bradebex.esus.cds.services.impl.transport.transmissible;

import br.gov.bradebex.esus.model.cds.CdsFicha;
import br.gov.bradebex.esus.model.cds.StatusFichaEnum;
import br.gov.bradebex.esus.model.cds.q4.QCdsFicha;
import br.gov.bradebex.esus.transport.transmissible.Transmissible;
import br.gov.bradebex.esus.transport.transmissible.TransmissibleDto;
import br.ufsc.bridge.pec.data.DAO;

import com.querydsl.core.types.EntityPath;
import com.querydsl.core.types.Predicate;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * As fichas CDS de um tipo como transmissíveis: as não enviadas viram lotes, cada uma se lê pela
 * ficha serializada que guarda e, gravada, passa a enviada.
 */
public abstract class CdsFichaTransmissible<T extends CdsFicha> implements Transmissible {

	@Autowired
	private DAO dao;

	/**
	 * Typed path of the concrete table; ficha is the same table seen as CdsFicha, which carries
	 * uuid and stFicha.
	 */
	private final EntityPath<T> fichas;

	private final QCdsFicha ficha;

	protected CdsFichaTransmissible(EntityPath<T> fichas, QCdsFicha ficha) {
		this.fichas = fichas;
		this.ficha = ficha;
	}

	protected List<TransmissibleDto> loadNaoEnviadas(Predicate filtro) {
		// The two predicates are combined with AND, and only uuids are fetched, so each dto
		// carries just the uuid.
		return dao.queryFactory().select(ficha.uuid).from(fichas).where(filtro, ficha.stFicha.eq(StatusFichaEnum.NAO_ENVIADA)).fetch()
				.stream().map(uuid -> {
					TransmissibleDto dto = new TransmissibleDto();
					dto.setUuid(uuid);
					return dto;
				}).collect(Collectors.toList());
	}

	private T load(String uuid) {
		// Returns null when no row has the uuid, so the two callers below need the uuid of an
		// existing ficha.
		return dao.queryFactory().selectFrom(fichas).where(ficha.uuid.eq(uuid)).fetchFirst();
	}

	@Override
	public byte[] loadDadoSerializado(String uuid) {
		return load(uuid).getDadoSerializado();
	}

	@Override
	public void marcarEnviada(String uuid) {
		load(uuid).setStFicha(StatusFichaEnum.ENVIADA);
	}
}
