// Ficha de atendimento odontológico (FAO): the citizens read by the selective reprocessing.
namespace java br.gov.bradebex.esus.cds.transport.generated.thrift.atendimentoodontologico

struct FichaAtendimentoOdontologicoChildThrift {
	1: optional string cnsCidadao;
	2: optional string cpfCidadao;
}

struct FichaAtendimentoOdontologicoMasterThrift {
	1: optional list<FichaAtendimentoOdontologicoChildThrift> atendimentosOdontologicos;
}
