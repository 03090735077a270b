package br.gov.bradebex.esus.transport.service.impl.enviodados.transmitir;

import br.gov.bradebex.esus.transport.transmissible.Transmissible;
import br.gov.bradebex.esus.transport.transmissible.TransmissibleDto;
import br.ufsc.bridge.esus.integration.territorio.DadoTranspService;
import br.ufsc.bridge.pec.backend.transport.version.TransportVersionEnum;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Transmissão de um lote de fichas: carrega cada ficha serializada e a grava como registro de
 * transporte (tb_dado_transp), na versão atual do leiaute, marcando a ficha como enviada.
 */
@Service
public class EnvioDadosTransmitirPersistServiceImpl {

	@Autowired
	private DadoTranspService dadoTranspService;

	/**
	 * Must run before saveTransmissibleAndUpdate on the same lote, which writes dadoSerializado as
	 * loaded here.
	 */
	public void loadTransmissible(List<TransmissibleDto> lote, Transmissible transmissible) {
		for (TransmissibleDto dto : lote) {
			dto.setDadoSerializado(transmissible.loadDadoSerializado(dto.getUuid()));
		}
	}

	public void saveTransmissibleAndUpdate(List<TransmissibleDto> lote, Transmissible transmissible) {
		for (TransmissibleDto dto : lote) {
			// Each ficha is written before it is marked enviada, so none is marked before its
			// record is saved.
			dadoTranspService.save(transmissible.getTipoDadoTransp(), TransportVersionEnum.getCurrent().asString(), dto.getUuid(),
					dto.getDadoSerializado());
			transmissible.marcarEnviada(dto.getUuid());
		}
	}
}
